/*
 * Collects a serial key typed or pasted across five fields (6, 6, 6, 6 and 5 characters), checks
 * it against the key file under the install path, and on success rewrites several configuration
 * values, copies start-up images out of the program jar and registers the key. A second
 * constructor instead builds an image-backed dialog whose two buttons open configured links and
 * close. Text-event callbacks (onBeforeEdit, then onDocumentEdit) and keyPressed keep each field
 * at its length and spread a whole key over the fields. The completed and lastPressed fields are
 * shared by submitKey, close and extraAction, which end the process when the dialog closes without
 * a completed upgrade.
 */
package emo.product.install;

import emo.commonkit.image.ImageUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.net.StatisticsClient;
import emo.system.MessageBox;
import emo.system.ErrorLog;
import emo.system.AppContext2;
import emo.system.AppConfig;

import ui.LayoutMetrics;
import ui.layout.metrics.r.ButtonMetrics;
import app.hyperlink.dialog.ExternalLinks;
import game.commonkit.DocumentFileKit;
import app.license.CdKeyCodec;
import app.license.ui.LicenseChecker;
import app.license.ui.SetupProgressDialog;
import app.view.text.caret.CaretState;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

/**
 * 升级为正式版时录入序列号的对话框。
 */
public class UpgradeDialog extends EDialog implements ActionListener, TextEventListener,
        KeyListener {

	/**
	 * Shared by all instances: each constructor passes the current value to init and stores what
	 * init returns.
	 */
	static int initState = 0;

    /**
     * In the second constructor this takes the argument i, while that constructor's mode parameter
     * only shapes the title.
     */
    int mode;

    private AppContext2 session;

    /**
     * 对话框尺寸和文本的配置。
     */
    private DialogConfig helper = new DialogConfig(this);

    /** 显示文本的大文本域。 */
    private ETextArea infoArea;

    /** 序列号第1段。 */
    private ETextField keyPart1;

    /** 序列号第2段。 */
    private ETextField keyPart2;

    /** 序列号第3段。 */
    private ETextField keyPart3;

    /** 序列号第4段。 */
    private ETextField keyPart4;

    /** 序列号第5段。 */
    private ETextField keyPart5;

    /** 序列号各部分的集合。 */
    private ETextField[] keyParts;

    /** 4个"-"标签的第1个。 */
    private ELabel labelA;

    /** 4个"-"标签的第2个。 */
    private ELabel labelB;

    /** 4个"-"标签的第3个。 */
    private ELabel labelC;

    /** 4个"-"标签的第4个。 */
    private ELabel labelD;

    /** 电话标签。 */
    private ELabel phoneLabel;

    /** 电邮标签。 */
    private ELabel emailLabel;

    /** 确定按钮。 */
    private EButton okButton;

    /** 关闭按钮。 */
    private EButton closeButton;

    /**
     * Set to okButton just before submitKey runs and reset to null on each failed path; close()
     * reads it to decide whether to end the process.
     */
    private EButton lastPressed;

    /**
     * Directory prefix of the image entries looked up inside the program jar.
     */
    private static final String IMAGE_DIR = "emo/rs/img/";

    /**
     * Tried in this order; each extension whose first image entry exists in the jar gets its own
     * extraction pass.
     */
    private static final String[] IMAGE_EXTENSIONS = {"bmp", "gif", "jpg"};

    /**
     * Used both as the byte buffer for jar copies and as the char buffer for clipboard reads.
     */
    private static final int BUFFER_SIZE = 1024 * 4;

    private static final char DOT_CHAR = '.';

    public static final int RESULT_OK = 1;

    public static final int RESULT_CANCEL = 2;

    /**
     * Config value 33 split on ";", filled lazily on the first getConfigText call and then reused.
     */
    private String[] configEntries;

    /**
     * True once a key has been accepted; when false, close() (unless OK was pressed) and
     * extraAction() end the process.
     */
    private boolean completed;

    /**
     * Snapshot of completed taken at the start of submitKey, so failure paths can restore it.
     */
    private boolean previouslyCompleted;

    /**
     * Background image of the second constructor; its width and height size the dialog and place
     * both buttons.
     */
    Image logoImage;

    /**
     * Created only by the second constructor; opens the link in config value 18 and then closes.
     */
    private EButton exitButton;

    /**
     * Created only by the second constructor; opens the link in config value 16 and then closes.
     */
    private EButton laterButton;

    /**
     * Trimmed length of the first field captured by onBeforeEdit; onDocumentEdit reads it and then
     * resets it to 0.
     */
    private int lastCaret;

    /**
     * Raw length of the first field as recorded at the end of the last onDocumentEdit for that
     * field.
     */
    private int lastLength;

    /**
     * 创建序列号录入对话框。
     */
    public UpgradeDialog(Frame parent, AppContext2 t, boolean modal, int mode, boolean c) {
        super(parent, modal);
        this.mode = mode;
        this.completed = c;
        session = t;
        setTitle("\u5347\u7ea7\u4e3a\u6b63\u5f0f\u7248");
        // init must run before the fields are built; initFields must precede bindListeners and
        // layoutComponents, which dereference every field it creates.
        initState = init(initState, helper.getDialogWidth(), helper.getDialogHeight());
        initFields();
        bindListeners();
        layoutComponents();
    }

    /**
     * 创建以图片为背景、带两个按钮的对话框。
     */
    public UpgradeDialog(Frame parent, boolean modal, int i, boolean headless, int mode,
            AppContext2 t) {
        super(parent, modal);
        this.mode = i;
        this.completed = headless;
        session = t;

        // The image path is built from the install path; a failed load leaves logoImage null, and
        // the size reads below depend on it.
        StringBuffer b = new StringBuffer(InstallKit.getInstallPath());
        b.append(" ");
        logoImage = ImageUtils.loadImageFor(b.toString(), false, null, false);
        int imageWidth = logoImage.getWidth(null);
        int imageHeight = logoImage.getHeight(null);
        b = new StringBuffer(" ");
        String title = null;
        // A positive mode is substituted for every "?" in the title text; otherwise the text is
        // used unchanged.
        if (mode > 0) {
            b.append(" ");
            title = b.toString().replace("?", mode + "");
        } else {
            b.append(" ");
            title = b.toString();
        }
        setTitle(title);
        initState = init(initState, imageWidth, imageHeight);
        // The panel is sized to the image and placed at the dialog origin, so the buttons below
        // are positioned in image coordinates.
        BorderWidths ep = new BorderWidths(this, imageWidth, imageHeight);
        ep.added(panel, 0, 0);
        exitButton = new EButton(" ");

        // Button width is the text width plus padding, so each button fits its own label.
        int lw = helper.getFontMetrics().stringWidth(exitButton.getText()) + LayoutMetrics.buttonPadding;

        exitButton.setPreferredSize(new Dimension(lw, LayoutMetrics.buttonHeight));

        laterButton = new EButton(" ");

        int rw = helper.getFontMetrics().stringWidth(laterButton.getText()) + LayoutMetrics.buttonPadding;

        laterButton.setPreferredSize(new Dimension(rw, LayoutMetrics.buttonHeight));

        exitButton.addActionListener(this);
        laterButton.addActionListener(this);
        // Both buttons sit on the bottom row, right-aligned. Example: image width 400, lw 60, rw
        // 80, margin 10 gives exit x = 400-60-80-30 = 230 and later x = 400-80-20 = 300, leaving a
        // 10 gap between them and 20 to the right edge.
        EBeanUtilities.added(exitButton, ep, imageWidth - lw - rw - 3 * LayoutMetrics.buttonMargin, imageHeight
                - LayoutMetrics.buttonHeight - LayoutMetrics.buttonMargin, exitButton.getWidth(), exitButton.getHeight());
        EBeanUtilities.added(laterButton, ep, imageWidth - rw - 2 * LayoutMetrics.buttonMargin, imageHeight
                - LayoutMetrics.buttonHeight - LayoutMetrics.buttonMargin, laterButton.getWidth(), laterButton.getHeight());
    }

    /**
     * 返回产品全局单例。
     */
    private AppContext2 getContext() {
        // Resolved from this component each time, rather than from the session field set by the
        // constructors.
        return AppContext2.findContext(this);
    }

    /**
     * 设置组件的状态。
     */
    private void initFields() {
        // keyParts mirrors the five fields in order, so keyPressed and indexOfKeyPart can address
        // them by position.
        keyParts = new ETextField[5];
        keyPart1 = new ETextField("", ButtonMetrics.BUTTON_3);
        // The first field gets no length limit so it can take a whole pasted key, which
        // onDocumentEdit then splits across the other fields.
        keyPart1.setMode(4);
        keyPart1.setAutoSelect(true);
        keyParts[0] = keyPart1;
        keyPart2 = new ETextField("", ButtonMetrics.BUTTON_3);
        keyPart2.setMode(68);
        keyPart2.setLimit(6);
        keyPart2.setAutoSelect(true);
        keyParts[1] = keyPart2;
        keyPart3 = new ETextField("", ButtonMetrics.BUTTON_3);
        keyPart3.setMode(68);
        keyPart3.setLimit(6);
        keyPart3.setAutoSelect(true);
        keyParts[2] = keyPart3;
        keyPart4 = new ETextField("", ButtonMetrics.BUTTON_3);
        keyPart4.setMode(68);
        keyPart4.setLimit(6);
        keyPart4.setAutoSelect(true);
        keyParts[3] = keyPart4;
        keyPart5 = new ETextField("", ButtonMetrics.BUTTON_3);
        keyPart5.setMode(68);
        // The last segment is one character shorter, giving 6+6+6+6+5 = 29 key characters in all.
        keyPart5.setLimit(5);
        keyPart5.setAutoSelect(true);
        keyParts[4] = keyPart5;
        keyPart1.addKeyListener(this);
        keyPart2.addKeyListener(this);
        keyPart3.addKeyListener(this);
        keyPart4.addKeyListener(this);
        keyPart5.addKeyListener(this);
        // Input methods are turned off on every key field, so composed input does not reach them.
        keyPart1.enableInputMethods(false);
        keyPart2.enableInputMethods(false);
        keyPart3.enableInputMethods(false);
        keyPart4.enableInputMethods(false);
        keyPart5.enableInputMethods(false);
        labelA = new ELabel("-");
        labelB = new ELabel("-");
        labelC = new ELabel("-");
        labelD = new ELabel("-");

        infoArea = new ETextArea(helper.getInfoText(), -1, -1, false);
        infoArea.setFontStyle(18);
        infoArea.setOpaque(false);
        infoArea.setLineWrap(true);
        infoArea.setLineWrap(true);
        infoArea.setEditable(false);
        infoArea.setFocusable(false);

        // The contact labels exist only when the helper reports contact info; layoutComponents
        // tests phoneLabel for null to decide whether to place them.
        if (helper.hasContactInfo()) {
            String phone = AppConfig.get(0);
            phone = phone.trim();
            phone = "\u7535\u8bdd:" + phone;
            phoneLabel = new ELabel(phone);
            String contact = "E-Mail:" + AppConfig.get(3);
            emailLabel = new ELabel(contact);
        }
        okButton = new EButton("\u786e\u5b9a");
        closeButton = new EButton("\u5173\u95ed(C)", 'C');
    }

    /**
     * 绑定对象事件。
     */
    private void bindListeners() {
        // These listeners feed onBeforeEdit and onDocumentEdit, which enforce segment lengths
        // while the user types.
        keyPart1.getDocument().addTextEventListener(this);
        keyPart2.getDocument().addTextEventListener(this);
        keyPart3.getDocument().addTextEventListener(this);
        keyPart4.getDocument().addTextEventListener(this);
        keyPart5.getDocument().addTextEventListener(this);

        okButton.addActionListener(this);
        closeButton.addActionListener(this);
        // Registers the close button's mnemonic with the dialog so the key works outside the
        // button.
        EBeanUtilities.add(this, closeButton, closeButton.getMnemonic());

        setDefaultFocus(keyPart1);
    }

    /**
     * 布置组件。
     */
    private void layoutComponents() {
        // Components are stacked top to bottom, with y advanced by each row's height.
        int x = 0;
        int y = 0;
        infoArea.setPreferredSize(new Dimension(helper.getDialogWidth(), helper.getInfoHeight()));
        infoArea.added(panel, x, y);
        y += helper.getInfoHeight();
        if (phoneLabel != null) {
        	x = ButtonMetrics.BUTTON_1;
            phoneLabel.added(panel, x, y);
            y += LayoutMetrics.lineHeight;
            emailLabel.added(panel, x, y);
            y += LayoutMetrics.lineHeight;
        }

        // The five fields start at BUTTON_1 and are BUTTON_4 apart, each BUTTON_3 wide.
        x = ButtonMetrics.BUTTON_1;
        y += LayoutMetrics.gap;
        keyPart1.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        keyPart2.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        keyPart3.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        keyPart4.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        keyPart5.added(panel, x, y);
        // "-" 标签位于相邻两段输入框之间
        x = ButtonMetrics.BUTTON_1 + (ButtonMetrics.BUTTON_3 + ButtonMetrics.BUTTON_4) / 2 - UIConstants.DPIAdjust(1);
        labelA.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        labelB.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        labelC.added(panel, x, y);
        x = x + ButtonMetrics.BUTTON_4;
        labelD.added(panel, x, y);
        y += LayoutMetrics.fieldRowHeight;
        x = helper.getButtonX();
        y += LayoutMetrics.lineHeight;
        x = x + LayoutMetrics.gap;
        okButton.added(panel, x + UIConstants.DPIAdjust(20), y);
        // The close button is placed from the OK button's actual bounds, so OK must be added
        // first.
        x = okButton.getX() + okButton.getWidth() + LayoutMetrics.gap;
        closeButton.added(panel, x + UIConstants.DPIAdjust(20), y);
    }

    /**
     * 处理各种按钮单击的情况。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatch is by identity against the four buttons; buttons the current constructor did
        // not create stay null and never match.
        Object source = e.getSource();
        if (source == okButton) {
            // Set before submitKey so that the close() on its success path does not end the
            // process.
            lastPressed = okButton;
            this.submitKey();
        } else if (source == closeButton) {
            this.close();
        } else if (source == exitButton) {
            ExternalLinks.openLink(getContext(), AppConfig.get(18));
            // Closing from here ends the process unless completed was passed in as true.
            this.close();
        } else if (source == laterButton) {
            ExternalLinks.openLink(getContext(), AppConfig.get(16));
            this.close();
        }
    }

    /**
     * 校验并提交录入的序列号。
     */
    private void submitKey() {
        // Each trimmed segment must have exactly its full length; on failure the focus returns to
        // the first field and lastPressed is cleared, so a later close counts as not confirmed.
        if (keyPart1.getText().trim().length() != 6 || keyPart2.getText().trim().length() != 6
                || keyPart3.getText().trim().length() != 6 || keyPart4.getText().trim().length() != 6
                || keyPart5.getText().trim().length() != 5) {
            MessageBox.show("w10077");
            keyPart1.requestFocus();
            lastPressed = null;
            return;
        }
        // The five segments are joined without separators into the 29-character key used for
        // validation, registration and statistics.
        String keyText = keyPart1.getText().trim() + keyPart2.getText().trim()
                + keyPart3.getText().trim() + keyPart4.getText().trim() + keyPart5.getText().trim();
        // Restored on each failure path, so a failed attempt never leaves the dialog marked
        // complete.
        previouslyCompleted = completed;
        SetupProgressDialog progressDialog = null;
        try {
            if (LicenseChecker.useDefaultKey && LicenseChecker.defaultKey == null) {
                // placeholder key
                LicenseChecker.defaultKey = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
            }
            // The key file must contain package.info; without it the dialog closes, which ends the
            // process unless completed was already true.
            RegistryKeys registryKeys = new RegistryKeys(InstallKit.getKeyfilePath());
            String i_path = InstallKit.getKeyfilePath();
            if (!new File(i_path, "package.info").exists()) {
                MessageBox.show("w10643");
                lastPressed = null;
                close();
                return;
            }
            // A key that does not validate against the registry value leaves the dialog open for
            // another try.
            if (!InstallKit.validateCDKey(keyText, registryKeys.keyValue)) {
                MessageBox.show("w10077");
                keyPart1.requestFocus();
                lastPressed = null;
                return;
            }
            // Set before close() so that closing here keeps the process running.
            completed = true;
            // 开始直接安装
            AppContext2 app = getContext();
            close();
            String key_dir = i_path;
            // Key and key directory (passed twice) are handed to InstallKeyManager.create further
            // down.
            String[] args = new String[] { keyText, key_dir, key_dir };
            progressDialog = new SetupProgressDialog(app.getMainFrame(), false);
            progressDialog.show();
            // 配置文件中的状态值：清除值4的位，设置值1的位
            int fakeStatus = Integer.valueOf(AppConfig.get(17));
            fakeStatus &= ~4;
            fakeStatus |= 1;
            // Config value 6 is rewritten by getConfigText, then the first occurrence of a fixed
            // phrase is removed and the result trimmed.
            String org_name = getConfigText(6, AppConfig.get(6));
            org_name = org_name.replaceFirst("\u4f53\u9a8c\u7248", "").trim();
            app.getUserInfo().setOrganization(org_name);
            String pid = getConfigText(9, AppConfig.get(9));
            // Config value 37 is used as a regular expression; its first match is removed from the
            // product id.
            pid = pid.replaceFirst(AppConfig.get(37), "").trim();
            String extraInfo = getConfigText(7,
                    AppConfig.get(7).replaceFirst("[.][^.]*$", ""));
            // A failed native write aborts only when OS is 0: the progress dialog is dropped so
            // the finally block skips it, and the process ends unless it was already complete. On
            // other systems the install continues.
            if (!ENativeMethods.writeVersionCode(extraInfo)) {
                if (UIConstants.OS == 0) {
                    progressDialog.dispose();
                    progressDialog = null;
                    MessageBox.show("w11549");
                    completed = previouslyCompleted;
                    if (completed) {
                        return;
                    }
                    System.exit(-1);
                }
            }
            // 序列号有效后，从程序包中解压启动图片到安装目录的System目录下
            extractImages();
            if (Integer.valueOf(AppConfig.get(23)) == 2 && app.editionHandler != null)
                app.editionHandler.upgrade();
            // Keys and values pair by position: 17 gets the new status, 6 the organization, 9 the
            // product id, 5 and 4 get "-1", 7 the extra info and 37 an empty string.
            int[] keyList = new int[] { 17, 6, 9, 5, 4, 7, 37 };
            String[] valList = new String[] { Integer.toString(fakeStatus), org_name, pid, "-1", "-1", extraInfo, "" };
            AppConfig.setValues(keyList, valList);
            // The key is encoded and then sealed with the registry keys before being handed to the
            // key manager.
            String sn = registryKeys.seal(CdKeyCodec.encode(args[0]));
            InstallKeyManager operate = InstallKeyManager.create(args, app.getMainFrame(), app);
            operate.preRegister(app, sn);
            app.getActionManager().setProperty(657, 10, -1, Boolean.TRUE);
            app.getActionManager().setProperty(281, 10, -1, null);
            new StatisticsClient(keyText);
        } catch (Exception e) {
            // Any exception in the install steps shows a message, restores completed and closes,
            // which ends the process unless it was complete before.
            MessageBox.show("w10642");
            lastPressed = null;
            completed = previouslyCompleted;
            close();
            return;
        } finally {
            // Runs on every exit path, including the early returns, so the progress dialog never
            // outlives this method.
            if (progressDialog != null)
                progressDialog.dispose();
        }
    }

    /**
     * 从Yozo_Office.jar中释放启动图片到安装目录的System目录下。
     */
    public void extractImages() {
        // 每一位表示一张尚未写出的图片
        int pending = 31;
        // The entry names depend on whether OS is 0; each of the five images has its own pair of
        // names.
        int start = UIConstants.OS == 0 ? 2377 : 2378;
        int start_Et = UIConstants.OS == 0 ? 2550 : 2551;
        int start_Wps = UIConstants.OS == 0 ? 2554 : 2555;
        int start_Wpp = UIConstants.OS == 0 ? 2552 : 2553;
        int start_Pdf = UIConstants.OS == 0 ? 2556 : 2557;
        String productPath = InstallKit.getInstallPath();
        File file = new File(productPath + "Yozo_Office.jar");
        JarInputStream jis = null;
        RandomAccessFile yozoStart = null;
        try {
            if (!file.exists()) {
                // A missing jar is signalled with an exception so that the catch below shows the
                // same message as any other failure.
                throw new NullPointerException("Yozo_Office.jar is missing !");
            }
            JarFile jarFile = new JarFile(file);
            for (int i = 0; i < IMAGE_EXTENSIONS.length; i++) {
                ZipEntry resImagezipEntry = jarFile.getEntry(IMAGE_DIR + start + '.'
                        + IMAGE_EXTENSIONS[i]);
                // If the first image is absent for this extension, the whole extension is skipped.
                if (resImagezipEntry == null) {
                    continue;
                }
                ZipEntry resImageEtzipEntry = jarFile.getEntry(IMAGE_DIR + start_Et + '.'
                        + IMAGE_EXTENSIONS[i]);
                ZipEntry resImageWpszipEntry = jarFile.getEntry(IMAGE_DIR + start_Wps + '.'
                        + IMAGE_EXTENSIONS[i]);
                ZipEntry resImageWppzipEntry = jarFile.getEntry(IMAGE_DIR + start_Wpp + '.'
                        + IMAGE_EXTENSIONS[i]);
                ZipEntry resImagePdfzipEntry = jarFile.getEntry(IMAGE_DIR + start_Pdf + '.'
                        + IMAGE_EXTENSIONS[i]);
                File file_WPSImage_Dst = new File(InstallKit.getInstallPath() + "System/start"
                        + '.' + IMAGE_EXTENSIONS[i]);
                File file_ETImage_Dst = new File(InstallKit.getInstallPath() + "System/startss"
                        + '.' + IMAGE_EXTENSIONS[i]);
                File file_WPSWpsImage_Dst = new File(InstallKit.getInstallPath() + "System/startwp"
                        + '.' + IMAGE_EXTENSIONS[i]);

                File file_WPSWppImage_Dst = new File(InstallKit.getInstallPath() + "System/startpg"
                        + '.' + IMAGE_EXTENSIONS[i]);
                File file_WPSPdfImage_Dst = new File(InstallKit.getInstallPath() + "System/startpdf"
                        + '.' + IMAGE_EXTENSIONS[i]);
                // Destination files are created empty when absent so the RandomAccessFile writes
                // below have a target.
                if (!file_WPSImage_Dst.exists()) {
                    file_WPSImage_Dst.createNewFile();
                }
                if (!file_ETImage_Dst.exists()) {
                    file_ETImage_Dst.createNewFile();
                }
                if (!file_WPSWpsImage_Dst.exists()) {
                    file_WPSWpsImage_Dst.createNewFile();
                }
                if (!file_WPSWppImage_Dst.exists()) {
                    file_WPSWppImage_Dst.createNewFile();
                }
                if (!file_WPSPdfImage_Dst.exists()) {
                    file_WPSPdfImage_Dst.createNewFile();
                }
                int chunk = 0;
                byte data[] = new byte[BUFFER_SIZE];
                // The jar is scanned sequentially again on each extension pass, matching entries
                // by name against the looked-up ones.
                jis = new JarInputStream(new BufferedInputStream(new FileInputStream(file)));
                int count;
                ZipEntry next;
                loop: while ((next = jis.getNextEntry()) != null) {
                    count = -1;
                    boolean iszipEntry = false;
                    if ((!next.isDirectory())
                            && next.getName().equals(resImagezipEntry.getName())) {
                        iszipEntry = true;
                        yozoStart = new RandomAccessFile(file_WPSImage_Dst, "rw");
                        // Each match opens its destination in "rw" mode and clears its bit in
                        // pending before the bytes are copied.
                        pending &= ~1;
                    } else if ((!next.isDirectory())
                            && next.getName().equals(resImageEtzipEntry.getName())) {
                        iszipEntry = true;
                        yozoStart = new RandomAccessFile(file_ETImage_Dst, "rw");
                        pending &= ~2;
                    } else if ((!next.isDirectory())
                            && next.getName().equals(resImageWpszipEntry.getName())) {
                        iszipEntry = true;
                        yozoStart = new RandomAccessFile(file_WPSWpsImage_Dst, "rw");
                        pending &= ~4;
                    } else if ((!next.isDirectory())
                            && next.getName().equals(resImageWppzipEntry.getName())) {
                        iszipEntry = true;
                        yozoStart = new RandomAccessFile(file_WPSWppImage_Dst, "rw");
                        pending &= ~8;
                    } else if ((!next.isDirectory())
                            && next.getName().equals(resImagePdfzipEntry.getName())) {
                        iszipEntry = true;
                        yozoStart = new RandomAccessFile(file_WPSPdfImage_Dst, "rw");
                        pending &= ~16;
                    }
                    if (iszipEntry) {
                        chunk = 0;
                        while (true) {
                            count = jis.read(data, 0, BUFFER_SIZE);
                            // A read that returns 0 or less ends this entry; once all five bits
                            // are cleared, the scan of the remaining jar entries stops.
                            if (count <= 0) {
                                yozoStart.close();
                                if (pending == 0) {
                                    break loop;
                                }
                                break;
                            }
                            chunk += count;
                            yozoStart.write(data, 0, count);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures show a message and close the dialog; when called from submitKey, completed
            // is already true, so the process keeps running.
            MessageBox.show("w10642");
            close();
        } finally {
            // Only the last opened stream and file are closed here; earlier destination files are
            // closed when their copy ends.
            try {
                if (jis != null)
                    jis.close();
                if (yozoStart != null)
                    yozoStart.close();
            } catch (Exception e) {
                ErrorLog.log(e);
            }
        }
    }

    /**
     * 重写Launcher.ini中的basel为base
     */
    public static void updateLauncherIni() {
        // Launcher.ini lives in the parent directory of the install path; the trailing-separator
        // strip keeps the join below to a single separator.
        String launcherPath = new File(InstallKit.getInstallPath()).getParent();
        if (launcherPath.endsWith(File.separator))
            launcherPath = launcherPath.substring(0, launcherPath.length() - 1);
        launcherPath = launcherPath + File.separator + "Launcher.ini";
        File launcher_file = new File(launcherPath);
        // Nothing is done when the file is absent.
        if (!launcher_file.exists()) {
            return;
        }
        Vector vector = new Vector();
        String line = null;
        try {
            BufferedReader br = new BufferedReader(new FileReader(launcher_file));

            while ((line = br.readLine()) != null) {
                // Every "basel" in a line becomes "base", e.g. "basel=1" becomes "base=1"; lines
                // without it are kept as is.
                if (line.indexOf("basel") >= 0) {
                    line = line.replaceAll("basel", "base");
                }
                vector.add(line);
            }
            br.close();
            line = null;

            // The whole file was read into memory first because it is overwritten in place; every
            // line is written back ending in "\r\n".
            BufferedWriter bw = new BufferedWriter(new FileWriter(launcher_file));
            for (Iterator ite = vector.iterator(); ite.hasNext();) {
                line = (String) ite.next();
                bw.write(line);
                bw.write("\r\n");
            }
            bw.close();
        } catch (FileNotFoundException e) {
            ErrorLog.log(e);
        } catch (IOException e) {
            ErrorLog.log(e);
        } finally {
            line = null;
        }
    }

    /**
     * 按配置项替换文本中的片段。配置项以";"分隔，每项格式为
     * "编号,起始位置,替换文本,结束位置[,起始位置,替换文本,结束位置...]"。
     */
    public String getConfigText(int configID, String text) {
        // Cached after the first call, so later changes to config value 33 are not seen by this
        // instance.
        if (configEntries == null) {
            configEntries = AppConfig.get(33).split(";");
        }
        String temp = text;
        String[] arrayOfString;
        int j = (arrayOfString = configEntries).length;
        for (int i = 0; i < j; i++) {
            String s = arrayOfString[i];
            if ((s != null) || (s != "")) {
                String[] t = s.split(",");
                // The first entry whose number equals configID decides the result; entries with
                // fewer than four parts return the text unchanged, and a non-numeric number
                // throws.
                if ((t[0].trim().length() > 0) && (Integer.parseInt(t[0].trim()) == configID)) {
                    if (t.length >= 4) {
                        int start = 0;
                        StringBuffer sb = new StringBuffer();
                        // Example: entry "6,2,XY,4" on "abcdefg" appends "ab", then "XY", then the
                        // text after index 4, giving "abXYfg". Between groups the next copy starts
                        // at endIndex itself, so only the last group drops the character at
                        // endIndex.
                        for (int index = 1; index + 3 <= t.length; index += 3) {
                            int startIndex = Integer.parseInt(t[index].trim());
                            String info = t[(index + 1)];
                            int endIndex = Integer.parseInt(t[(index + 2)].trim());
                            sb.append(text.substring(start, startIndex));
                            sb.append(info);
                            if (index + 6 > t.length) {
                                sb.append(text.substring(endIndex + 1));
                            } else {
                                start = endIndex;
                            }
                        }
                        return sb.toString();
                    }
                    return temp;
                }
            }
        }
        return temp;
    }

    /**
     * 第一段输入整条序列号时把其余部分分到后面各段，各段输入满后移动焦点。
     */
    @Override
    public void onDocumentEdit(TextEvent e) {
        // Only the first field can carry a whole key; the others are just cut back to their
        // limits.
        DocumentModel dm = e.getDocument();
        if (dm == keyPart1.getDocument()) {
            String text = keyPart1.getText();
            int len = text.length();
            // Used to locate the first six key characters in the raw text when leading non-key
            // characters are present.
            int headCharIndex = findFirstAlnumIndex(text);
            String temp = text.trim();
            String keys[] = new String[5];
            int newLen = temp.length();
            // A remainder of at least 23 characters, once spaces and hyphens are removed, is
            // treated as a full key. Example: "  ABCDEF-GHIJKL-MNOPQR-STUVWX-YZ123" keeps "ABCDEF"
            // in field 1 and spreads the 23-character remainder as 6, 6, 6 and 5.
            if (newLen >= 6) {
                keys[0] = temp.substring(0, 6);
                text = temp.substring(6);
                if (text.indexOf(" ") >= 0) {
                    text = text.replaceAll(" ", "");
                }
                if (text.indexOf("-") >= 0) {
                    text = text.replaceAll("-", "");
                }
                newLen = text.length();
                if (newLen >= 23) {
                    dm.prepareEdit();
                    // The tail after the six key characters goes first, then the leading
                    // characters, so the first deletion's offset is still valid.
                    keyPart1.deleteText(6L + headCharIndex, len - 6 - headCharIndex);
                    if (headCharIndex > 0) {
                        keyPart1.deleteText(0L, headCharIndex);
                    }
                    keys[1] = text.substring(0, 6);
                    keys[2] = text.substring(6, 12);
                    keys[3] = text.substring(12, 18);
                    // Takes the rest of the remainder; if it is longer than five, the fifth
                    // field's own handler cuts it to five and moves focus to OK.
                    keys[4] = text.substring(18);
                    keyPart2.setText(keys[1]);
                    keyPart3.setText(keys[2]);
                    keyPart4.setText(keys[3]);
                    keyPart5.setText(keys[4]);
                    okButton.requestFocus();
                } else {
                    // With a shorter remainder, the excess beyond six is trimmed using the caret
                    // and the lengths saved from the previous edit, and focus usually moves on.
                    long newCaret = keyPart1.getSelectionStart();
                    long caret2 = keyPart1.getSelectionEnd();
                    System.out.println("dilaog:" + caret2);
                    boolean shifted = newCaret != caret2;
                    if ((!shifted && newCaret == 5L && newLen == 0)
                            || (shifted && newCaret == 5L && caret2 == 6L && newLen == 0)) {
                        dm.prepareEdit();
                        keyPart1.deleteText(6L, newLen - 6);
                        keyPart1.transferFocus();
                    } else if (lastCaret > 0) {
                        dm.prepareEdit();
                        // Example: "ABCDEF" with "X" typed at index 3 gives "ABCXDEF", caret 4,
                        // lastLength 6, lastCaret 6, so one character at index 4 is deleted,
                        // giving "ABCXEF".
                        int removed = (int) newCaret + lastLength - lastCaret;
                        int added = temp.length() - lastLength;
                        keyPart1.deleteText(removed, added);
                        keyPart1.transferFocus();
                    } else {
                        dm.prepareEdit();
                        keyPart1.deleteText(newCaret, keyPart1.getText().trim().length() - 6);
                        if (lastLength == 5) {
                            keyPart1.transferFocus();
                        }
                    }
                }
            }
            // Reset after every first-field edit so the next branch choice depends only on what
            // onBeforeEdit records next.
            lastCaret = 0;
            lastLength = keyPart1.getText().length();
        } else if (dm == keyPart2.getDocument()) {
            String text = keyPart2.getText();
            int len = text.length();
            if (len >= 6) {
                // Every deletion here is preceded by prepareEdit on the same document, as in each
                // branch of this method.
                dm.prepareEdit();
                keyPart2.deleteText(6L, len - 6);
            }
        } else if (dm == keyPart3.getDocument()) {
            String text = keyPart3.getText();
            int len = text.length();
            if (len >= 6) {
                dm.prepareEdit();
                keyPart3.deleteText(6L, len - 6);
            }
        } else if (dm == keyPart4.getDocument()) {
            String text = keyPart4.getText();
            int len = text.length();
            if (len >= 6) {
                dm.prepareEdit();
                keyPart4.deleteText(6L, len - 6);
            }
        } else if (dm == keyPart5.getDocument()) {
            String text = keyPart5.getText();
            int len = text.length();
            if (len >= 5) {
                dm.prepareEdit();
                keyPart5.deleteText(5L, len - 5);
                // A full fifth segment means the key is complete, so focus jumps to OK.
                okButton.requestFocus();
            }
        }
    }

    @Override
    public void onBeforeEdit(TextEvent e) {
        // Runs before the change, giving onDocumentEdit the first field's trimmed length as it was
        // before the edit.
        DocumentModel dm = e.getDocument();
        if (dm == keyPart1.getDocument()) {
            lastCaret = keyPart1.getText().trim().length();
        }
    }

    @Override
    public void onEditCancel(TextEvent e) {
    }

    @Override
    public void onEditUndo(TextEvent evt) {
    }

    @Override
    protected void extraAction() {
        // Leaving without a completed upgrade ends the process before any cleanup.
        if (!completed) {
            System.exit(-1);
        }
        // Listeners are detached before the fields are nulled, so no late text or action event
        // reaches a cleared field.
        keyPart1.getDocument().removeTextEventListener(this);
        keyPart2.getDocument().removeTextEventListener(this);
        keyPart3.getDocument().removeTextEventListener(this);
        keyPart4.getDocument().removeTextEventListener(this);
        keyPart5.getDocument().removeTextEventListener(this);
        okButton.removeActionListener(this);
        closeButton.removeActionListener(this);
        infoArea = null;
        keyPart1 = null;
        keyPart2 = null;
        keyPart3 = null;
        keyPart4 = null;
        keyPart5 = null;
        labelA = null;
        labelB = null;
        labelC = null;
        labelD = null;
        phoneLabel = null;
        emailLabel = null;
        helper = null;
        lastPressed = null;
        super.extraAction();
    }

    @Override
    protected void close() {
        // Ends the process unless the OK path is running or a key has been accepted.
        if ((lastPressed != okButton) && (!completed)) {
            System.exit(-1);
        }
        dispose();
        super.close();
    }

    /**
     * 返回第一个字母或数字字符的位置；没有时返回0，text为null时返回-1。
     */
    private int findFirstAlnumIndex(String text) {
        // Example: "  A1" gives 2; both "A1" and "--" give 0, so 0 does not tell a leading match
        // from no match.
        if (text == null) {
            return -1;
        }
        int unmatchIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch1 = text.charAt(i);
            if (((ch1 >= 48) && (ch1 <= 57)) || ((ch1 >= 97) && (ch1 <= 122))
                    || ((ch1 >= 65) && (ch1 <= 90))) {
                unmatchIndex = i;
                break;
            }
        }
        return unmatchIndex;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only active when OS is 1, only for Ctrl+V, and only when the session clipboard has no
        // item 0.
        if (UIConstants.OS != 1) {
            return;
        }
        if (!e.isControlDown() || e.getKeyCode() != KeyEvent.VK_V)
            return;

        if (session.getClipBoard().getClipItem(session, 0) != null)
            return;

        int[] formats = ENativeMethods.queryFormatForSelection();
        if (formats == null || formats[1] == 0)
            return;

        // The native call writes the selection data into a temp file named after the current time
        // in milliseconds.
        String url = DocumentFileKit.getTempPath() + System.currentTimeMillis();
        int rc = ENativeMethods.getDataForSelection(1, url, 0);

        if (rc <= 0) { // 取数据失败时不处理
            return;
        }

        StringBuilder sb = new StringBuilder();
        try {
            // Read as UTF-8; any exception is swallowed and leaves whatever was read so far.
            FileInputStream fis = new FileInputStream(new File(url));
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
            int size = BUFFER_SIZE;
            char[] buffer = new char[size];
            int len = 0;

            while ((len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }

            reader.close();
        } catch (Exception exception) {
        }

        String result = sb.toString();
        // Only the last U+FFFD replacement character is removed.
        int index = result.lastIndexOf('\uFFFD');
        if (index != -1) {
            sb.deleteCharAt(index);
            result = sb.toString();
        }
        // Line ends are normalized and one trailing newline is dropped before the text is split.
        result = result.replaceAll("\r\n", "\n");
        if (result.endsWith("\n")) {
            result = result.substring(0, result.length() - 1);
        }

        int idx = indexOfKeyPart(e.getComponent());
        String[] split = new String[5];

        if (result.indexOf(" ") >= 0) {
            result = result.replaceAll(" ", "");
        }

        if (result.indexOf("-") >= 0) {
            result = result.replaceAll("-", "");
        }

        // Chunks are six characters each, at most five. Example: 29 characters give 6, 6, 6, 6 and
        // 5; "ABCDEFGHIJ" gives "ABCDEF" and "GHIJ" with the rest null.
        int rl = result.length();
        for (int n = 0; n < 5; n++) {
            if (rl >= 6 * (n + 1)) {
                split[n] = result.substring(6 * n, 6 * (n + 1));
            } else if (rl > 6 * n) {
                split[n] = result.substring(6 * n);
            }
        }

        int splitIndex = 0;
        int count = split.length;
        // Chunk n goes to field idx+n, so a paste into the third field fills fields 3 to 5 and
        // drops later chunks.
        for (int pos = idx; pos < 5 && splitIndex < count; pos++, splitIndex++) {
            if (split[splitIndex] == null) {
                continue;
            }

            String text = keyParts[pos].getText();
            // An empty field simply takes the chunk; non-empty fields are emptied first and
            // refilled.
            if (text == null || text.trim().length() == 0) {
                keyParts[pos].setText(split[splitIndex].trim());
                continue;
            }

            CaretState cs = keyParts[pos].getCaretState();
            int dot = (int) cs.getDot();
            int mark = (int) cs.getMark();
            // dot and mark are ordered so the selection bounds work whichever way it was made.
            int max = dot > mark ? dot : mark;
            int min = dot > mark ? mark : dot;

            if (pos == idx) {
                // The chunk replaces the selection in the focused field. Example: "ABCDEF" with
                // selection 2..4 and chunk "XY" becomes "ABXYEF", then is trimmed and cut to six
                // characters.
                String merged = text.substring(0, min) + split[splitIndex].trim() + text.substring(max);
                keyParts[pos].getDocument().prepareEdit();
                keyParts[pos].deleteText(0L, text.length());
                String temp = merged != null ? merged.trim() : null;
                if (temp != null && temp.length() > 6) {
                    temp = temp.substring(0, 6);
                }

                keyParts[pos].setText(temp);
            } else {
                keyParts[pos].getDocument().prepareEdit();
                keyParts[pos].deleteText(0L, text.length());
                keyParts[pos].setText(split[splitIndex].trim());
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Identity lookup; a component that is not a key field maps to 0, the first field.
     */
    private int indexOfKeyPart(Component c) {
        for (int i = 0; i < 5; i++) {
            if (keyParts[i] == c) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void dispose() {
        // Only drops the key-field array; close() calls it before super.close().
        keyParts = null;
    }
}
