/*
 * Builds one page of an options dialog covering graphics, display, save, file integration, general
 * and security settings. The constructor loads values from DocumentSettings into baseline fields,
 * then lays out the controls, then copies the baselines into them; layout needs those fields and
 * the font metrics. The owning dialog is expected to call isApplicable before applySettings.
 * isApplicable runs prompts, password confirmation dialogs and spinner range checks. applySettings
 * writes back most values only where a control differs from its baseline, and reports changes to
 * DocumentTracker when sync is on. Listener methods keep the recent-files checkbox and count
 * spinner in step, and keep placeholder password fields selected.
 */
package app.options.proofing;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.EPassword;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.file.print.PrintSettings;
import emo.file.print.PrintController;
import emo.system.MessageBox;
import emo.system.AppPaths;
import emo.system.AppContext2;

import app.options.settings.DelayTimer;
import app.backup.settings.DialogResources;
import app.backup.settings.PasswordInputDialog;
import app.dialog.geometry.ScreenMetrics;
import app.filedialog.FileChooserDialog;
import app.filedialog.FileFilter;
import app.savedialog.FileSaveDialog;
import app.settings.DocumentSettings;
import app.shape.menu.FileDialogs;
import app.macro.support.tracking.DocumentTracker;
import app.cert.ui.SignatureDialog;
import app.ui.security.SecurityDialog;
import app.ui.renderer.FontListCellRenderer;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.doc.model.DocumentModel;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SaveOptionsPanel extends EPanel
        implements OptionPanel, ActionListener, MouseListener, KeyListener, MouseMotionListener, TextEventListener, ChangeListener {


    private boolean bigImageSharp;          //大图片是否清晰显示
    private boolean imageSmooth;            //图像是否平滑处理
    private boolean readOnlyLevel1;          //判断是否建议以只读方式打开
    /**
     * Loaded from isReadOnly for the current dialog mode; only when it is true does loadSettings
     * fill the form-protection password slot.
     */
    private boolean readOnlyLevel2;
    private boolean frontPageSelected;      //双面打印时是否选中纸张正面
    private boolean backPageSelected;       //双面打印时是否选中纸张背面
    private boolean openWithXls;            //是否用本软件打开'*.xls;*.xlsx'格式(非集成环境下为当前应用对应的格式)
    private boolean openWithDoc;            //是否用本软件打开'*.doc;*.docx'格式
    private boolean openWithPpt;            //是否用本软件打开'*.ppt;*.pptx'格式
    private boolean rtfDefault;             //是否用本软件打开'*.rtf'格式

    private boolean listenerEnabled = true;                                   //为false时不处理recentListBox的动作事件
    /**
     * Set by keyTyped and keyPressed when the spinner editor receives an ordinary key, cleared by
     * keyReleased; stateChanged uses it to tell a typed value from a spin-button step.
     */
    private boolean isEditingRecent;                                          //判断此时是否正在手动输入数值

    /**
     * These indexes address both the passwords and the passwordFields arrays, so a slot number
     * means the same password in each.
     */
    private final static int pwdOpen = 0, pwdEdit = 1, pwdForbid = 2, pwdProtect = 3;//0代表文件打开密码,1代表文件修改密码,2代表内容主控禁止,3代表表单保护
    private boolean formProtect;            //判断表单保护默认是否选中
    private boolean contentLockFlag;             //判断主控禁止操作是否被选中

    /**
     * Accumulated by layoutControls with += and reported as the height by getSize, so a second
     * layoutControls call would add to the earlier total.
     */
    protected int contentHeight;

    private ECheckBox backupBox;
    private EComboBox newTypeCombo;
    private ECheckBox singleClickBox;
    private ECheckBox sendCurrentBox;
    /**
     * Sized by platform: OS 0 uses the count of fileTypeNames, any other value the count of
     * fileOptionNames. Index i here, file list entry i and settings string option i all refer to
     * the same location.
     */
    public String[] filePaths = new String[UIConstants.OS == 0 ? DialogResources.fileTypeNames.length : DialogResources.fileOptionNames.length];
    private ESpinner undoSpinner;
    private ECheckBox openWithBox;
    private ECheckBox openDocBox;
    private ECheckBox openPptBox;
    private ECheckBox openRtfBox;
    private EButton signButton;
    private EButton securityButton;
    private EButton advancedButton;
    private ECheckBox recentListBox;
    private ECheckBox readOnlyBox;
    private ECheckBox formProtectBox;
    private ECheckBox sharpImageBox;
    private ECheckBox smoothBox;
    private ELabel kilobyteLabel;
    private ESpinner maxSizeSpinner;
    private ECheckBox frontPageBox;
    private ECheckBox backPageBox;
    private ECheckBox previewFontBox;
    private ESpinner recentCountSpinner;
    private EComboBox unitCombo;

    protected AppContext2 context;
    protected OptionDialog dialog;

    /**
     * applySettings touches it only when it is non-null and the dialog mode is not -1.
     */
    protected PrintSettings printPreview;
    /**
     * This and the other plain value fields hold what loadSettings read; applySettings compares
     * each control with its baseline and writes only on a difference.
     */
    private int maxFileSize;
    private int recentCount;
    /**
     * Read from the setting behind getDefaultColumnWidth; refreshControls shows it only when the
     * list box is checked and the value lies in 1 to 50.
     */
    private int savedRecentCount;
    private boolean recentListEnabled;
    private boolean previewFontEnabled;
    private int measureUnit;

    private boolean backupEnabled;
    private boolean singleClickOpen;
    private int newTypeIndex;
    EComboBox sendTypeCombo;
    private int sendTypeIndex;
    private boolean sendCurrentOnly;
    private int selectedFileIndex;
    private int undoCount;
    private boolean fontListEnabled;

    private ELabel duplexLabel;

    private boolean pageModified;
    private boolean optionsModified;
    private boolean needCompress;
    private int pictureResolution;
    private int pageInsertorientation;
    private int lastRecentCount;        //recentCountSpinner监听器适用, 记录输入的数值
    /**
     * Bit flags: 1 is set once the open-password field is laid out; 2, 4 and 8 are set by
     * textChanged when the edit, content or protection field holding the placeholder receives
     * text. A clear bit means the placeholder is untouched, which selectPasswordText and
     * keyPressed use to keep its whole text selected.
     */
    private int passwordFocusFlags;
    /**
     * Counts old-password attempts in confirmOldPassword; it starts at 1, is reset to 1 only on a
     * match, and the third wrong entry ends the loop.
     */
    private int retryCount = 1;
    protected PrintController printJob;
    /**
     * Four slots indexed by the pwd constants: null means no password, the sixteen-space literal
     * means a password is set whose text is not shown, anything else is the text itself.
     */
    private String[] passwords;

    /**
     * Created with four slots in addSecurityOptions, which fills slots 0 to 2; slot 3 is left null
     * there, so code touching the protection field tests it for null. The whole array stays null
     * when the dialog mode is -1.
     */
    private EPassword[] passwordFields;
    /**
     * True when editionType is above zero; in that mode the open-with checkboxes and the
     * recent-count spinner are not placed, and the recent-list box is moved to x =
     * Integer.MAX_VALUE.
     */
    private boolean compactMode;
    protected FontMetrics fontMetrics;
    /**
     * Set through setLimits; applySettings writes element 0 as orientation and element 1 as line
     * limit when they are present.
     */
    private int[] limits;

    public SaveOptionsPanel(AppContext2 context, EDialog dialog) {
        this.dialog = (OptionDialog) dialog;
        this.context = context;
        compactMode = context.editionType > '\0';
        loadSettings();
        layoutControls();
        refreshControls();
        // getSize returns the fixed page width and the contentHeight summed during layout, so this
        // call must follow layoutControls.
        setSize(getSize());
    }

    /**
     * 初始化控件默认值
     */
    @Override
    public void loadSettings() {
        DocumentSettings settings = context.getOptions();
        // The metrics are read here because every add method measures label text with them, so
        // loadSettings must run before layoutControls.
        fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        backupEnabled = settings.isStartupEnabled();  //返回true 备份
        singleClickOpen = settings.isSaveOnExit();
        newTypeIndex = settings.getCreateAppType();   //默认建立选项
        // The send type comes from the no-argument getUndoLimit, while the undo count below uses
        // the mode-specific overload; applySettings writes the send type back through
        // setUndoLimit(int), keeping the pair matched.
        sendTypeIndex = settings.getUndoLimit();      //默认发送类型
        sendCurrentOnly = settings.isSmartTags();      //仅发送当前文档

        undoCount = settings.getUndoLimit(dialog.dialogMode);
        frontPageSelected = settings.isDuplexFront();                     //正面
        backPageSelected = settings.isDuplexBack();                     //背面

        // Created before layout so that addIntegrationOptions can build the file list on this
        // model; later edits to the model show in the list.
        fileListModel = new DefaultListModel<>();
        fontListEnabled = settings.getAutoSaveTimer(context.getApplication());

        previewFontEnabled = context.getOptions().isConfirmOnClose();     //在字体列表中预览字体
        // With app type -1 the associations for kinds 0, 1 and 2 are loaded. Otherwise only the
        // current app type's association is read, into openWithXls, which then seeds the single
        // open-with checkbox that addGeneralOptions builds.
        if (context.getAppType() == -1) {        //判断当前是否为集成环境
            openWithXls = settings.isLinkedTo(context, 0);
            openWithDoc = settings.isLinkedTo(context, 1);
            openWithPpt = settings.isLinkedTo(context, 2);
        } else {
            openWithXls = settings.isLinkedTo(context, context.getAppType());
        }
        rtfDefault = settings.isRtfLinked(context);

        // The same platform choice as the filePaths size, so every index in both loops lies within
        // the array.
        int length = UIConstants.OS == 0 ? DialogResources.fileTypeNames.length : DialogResources.fileOptionNames.length;

        for (int i = 0; i < length; i++) {
            filePaths[i] = settings.getStringOption(i);
        }
        for (int i = 0; i < length; i++) {
            if (UIConstants.OS == 0) {
                // Each list entry is the type label followed directly by its path;
                // changeFileLocation rebuilds entries the same way.
                fileListModel.addElement(DialogResources.fileTypeNames[i].concat(filePaths[i]));
            } else {
                fileListModel.addElement(DialogResources.fileOptionNames[i].concat(filePaths[i]));
            }
        }

        passwords = new String[4];

        readOnlyLevel1 = settings.isDocOptionSet(context, dialog.dialogMode);
        formProtect = settings.isSecured(context, dialog.dialogMode);
        contentLockFlag = settings.hasEditableContent(context, dialog.dialogMode);
        readOnlyLevel2 = settings.isReadOnly(context, dialog.dialogMode);
        String pwd = null;

        // The open slot keeps the stored text or null; unlike the other slots it never receives
        // the placeholder.
        passwords[pwdOpen] = settings.getSubject(context, dialog.dialogMode);
        if ((pwd = settings.getSubject(context, dialog.dialogMode)) != null) {
            passwords[pwdOpen] = pwd;
        }
        if ((pwd = settings.getComments(context, dialog.dialogMode)) != null) {
            // A stored empty string becomes the placeholder literal, and null leaves the slot
            // null. For example, a stored "" yields the sixteen spaces shown in the field, while a
            // stored "abc" yields "abc".
            passwords[pwdEdit] = (pwd.length() != 0) ? pwd : "                ";
        }
        if ((pwd = settings.getKeywords(context, dialog.dialogMode)) != null) {
            passwords[pwdForbid] = (pwd.length() != 0) ? pwd : "                ";
        }
        // The protection slot is filled only when readOnlyLevel2 is true, taking the placeholder
        // when no stored value exists; otherwise it stays null.
        if (readOnlyLevel2) {
            if ((pwd = settings.getCompany(context, dialog.dialogMode)) != null) {
                passwords[pwdProtect] = pwd;
            } else {
                passwords[pwdProtect] = "                ";
            }
        }

        bigImageSharp = settings.isKerning();
        imageSmooth = settings.isHinting();
        recentListEnabled = settings.isShowDialogs();     //显示此数目的最近使用文件列表
        // The recent-file count is read from the setting behind getDefaultColumnWidth and written
        // back through setDefaultColumnWidth in applySettings.
        savedRecentCount = settings.getDefaultColumnWidth();

        measureUnit = settings.getMeasureUnit();
        maxFileSize = settings.getAutoSaveInterval();
    }

    @Override
    public void refreshControls() {
        maxSizeSpinner.setValue(maxFileSize);
        backupBox.setSelected(backupEnabled);
        // Only the integrated environment (app type -1) leaves the new-type combo and the
        // send-current box enabled.
        if (newTypeCombo != null) {
            newTypeCombo.setSelectedIndex(newTypeIndex);
            if (context.getAppType() != -1) {
                newTypeCombo.setEnabled(false);
            }
        }
        sendTypeCombo.setSelectedIndex(sendTypeIndex);
        if (context.getAppType() != -1) {
            sendCurrentBox.setEnabled(false);
        }
        // With mode -1 no security section is built and passwordFields is null, so this guard is
        // required.
        if (dialog.dialogMode != -1) {
            // The content field stays enabled when a stored content password exists or the content
            // lock is off, and only if the settings report valid content for this mode.
            passwordFields[pwdForbid].setEnabled(((passwords[pwdForbid] != null || !contentLockFlag) && context.getOptions().isContentValid(context, dialog.dialogMode)));
            if (passwordFields[pwdProtect] != null) {
                formProtectBox.setEnabled(dialog.dialogMode == 3);
                passwordFields[pwdProtect].setEnabled(dialog.dialogMode == 3 && context.getOptions().isSinglePage(context, dialog.dialogMode) && formProtect);
            }
        }
        //根据recentListEnabled的值初始化显示此数目的最近使用文件列表是否被选中
        recentListBox.setSelected(recentListEnabled);
        // Example: with the box checked and 12 stored, 12 is shown. A stored 0 or 60 clears the
        // editor and resets lastRecentCount to 0, so checking the box later falls back to the
        // default in actionPerformed.
        if (recentListBox.isSelected() && savedRecentCount > 0 && savedRecentCount <= 50) {
            recentCountSpinner.setValue(savedRecentCount);
            lastRecentCount = savedRecentCount;
        } else {
            recentCountSpinner.getEditor().setText("");
            lastRecentCount = 0;
        }
        previewFontBox.setSelected(previewFontEnabled);
        unitCombo.setSelectedIndex(measureUnit);
    }

    @Override
    public void layoutControls() {
        int contentX = LayoutMetrics.margin + LayoutMetrics.smallGap;
        int contentY = LayoutMetrics.margin + LayoutMetrics.smallGap;
        int pageX = contentX + DialogMetrics2.indent;

        // Each section starts at the running y plus the heading height that addLabel returns, and
        // hands back the y where the next heading goes; the call order fixes the vertical order of
        // the sections.
        int lineY = addGraphicOptions(pageX, contentY + dialog.addLabel("图形对象选项", this, contentX, contentY));
        lineY = addDisplayOptions(pageX, lineY + dialog.addLabel("显示", this, contentX, lineY));
        lineY = addSaveOptions(pageX, lineY + dialog.addLabel("保存", this, contentX, lineY));

        lineY = addIntegrationOptions(pageX, lineY + dialog.addLabel("集成文件选项", this, contentX, lineY));

        lineY = addGeneralOptions(pageX, lineY + dialog.addLabel("常规", this, contentX, lineY));

        // The security section exists only when the dialog mode is not -1, matching the mode
        // guards in refreshControls, applySettings and validatePasswords.
        if (dialog.dialogMode != -1) {
            lineY = addSecurityOptions(pageX, lineY + dialog.addLabel("安全选项", this, contentX, lineY));
        }
        // Adds the bottom margin to the last section's end to give the page height used by
        // getSize.
        contentHeight += lineY + LayoutMetrics.margin;
    }

    protected int addSaveOptions(int x, int y) {
        //备份按钮
        backupBox = new ECheckBox("总是创建备份文件(R)", backupEnabled, 'R', dialog);
        backupBox.added(this, x, y);
        // Every add method returns the next free y, which the caller passes on to the following
        // section.
        return y + LayoutMetrics.checkBoxHeight + LayoutMetrics.margin;
    }

    protected int addIntegrationOptions(int x, int y) {
        //当前文档通过单击打开
        singleClickBox = new ECheckBox("在导航面板中通过单击打开文档(L)", singleClickOpen, 'L', dialog);
        // The checkbox is created in every case because applySettings reads it, but it is placed
        // only for negative app types.
        if (context.getAppType() < 0) {
            singleClickBox.added(this, x, y);
            y += LayoutMetrics.checkBoxHeight + LayoutMetrics.smallGap;
        }

        String lTexts[] = {"无", "电子表格", "文字处理", "简报制作"};
        // The width is the widest of the four texts, plus padding on both sides and one combo
        // height for the arrow button.
        int width = LayoutMetrics.textPadding * 2 + LayoutMetrics.comboHeight + Math.max(Math.max(fontMetrics.stringWidth(lTexts[0]), fontMetrics.stringWidth(lTexts[1])), Math.max(fontMetrics.stringWidth(lTexts[2]), fontMetrics.stringWidth(lTexts[3])));

        String newTypeStr[] = {"集成文件", "电子表格", "文字处理", "简报制作"};
        newTypeCombo = new EComboBox(newTypeStr, width);
        newTypeCombo.added(this, x, y, new ELabel("系统右键新建类型(W):", 'W'), fontMetrics.stringWidth("系统右键新建类型(W):") + DialogMetrics2.indent, dialog);

        y += LayoutMetrics.comboHeight + LayoutMetrics.smallGap * 2;

        String smartTagStr = context.getAppType() != -1 ? "Microsoft Office 格式(A)" : "全部 Microsoft Office 格式(*.doc;*.xls;*.ppt)(A)";
        String permanentMode = context.getAppType() != -1 ? "Acme Suite 格式和 Microsoft Office 格式(I)" : "Acme Suite 格式和全部 Microsoft Office 格式(I)";
        // Each substring drops the last three characters, stripping the mnemonic suffix; for
        // example "版式信息方式(T)" becomes "版式信息方式".
        String extensionMenu = "Acme Suite 格式(*.eio)(E)".substring(0, "Acme Suite 格式(*.eio)(E)".length() - 3);
        smartTagStr = smartTagStr.substring(0, smartTagStr.length() - 3);
        permanentMode = permanentMode.substring(0, permanentMode.length() - 3);
        String packageFile = "Adobe PDF 格式(*.pdf)(P)".substring(0, "Adobe PDF 格式(*.pdf)(P)".length() - 3);
        String multiInstance = "版式信息方式(T)".substring(0, "版式信息方式(T)".length() - 3);
        // An entry's position in this array is the send-type index stored in settings; index 4 is
        // the entry that checkFormatChange asks about.
        String discardedState[] = {extensionMenu, smartTagStr, permanentMode, packageFile, multiInstance, "按照用户选择类型"};

        // The width is twice the combo height plus the widest of the first five entries.
        int sendTypeWidth = LayoutMetrics.comboHeight * 2
                + Math.max(fontMetrics.stringWidth(discardedState[0]),
                Math.max(fontMetrics.stringWidth(discardedState[1]),
                        Math.max(fontMetrics.stringWidth(discardedState[2]),
                                Math.max(fontMetrics.stringWidth(discardedState[3]),
                                        fontMetrics.stringWidth(discardedState[4])))));

        sendTypeCombo = new EComboBox(discardedState, sendTypeWidth - LayoutMetrics.margin * 2);

        sendTypeCombo.added(this, x, y, new ELabel("默认发送类型(Y):", 'y'), fontMetrics.stringWidth("默认发送类型(Y):") + LayoutMetrics.margin, dialog);

        y += LayoutMetrics.comboHeight + LayoutMetrics.smallGap;
        sendCurrentBox = new ECheckBox("仅发送当前文档(O)", sendCurrentOnly, 'O', dialog);
        sendCurrentBox.added(this, x, y);

        y += LayoutMetrics.checkBoxHeight;

        // The list takes two thirds of the space right of x, dividing first: a page width of 500
        // and x of 40 give 460 / 3 = 153, then 306.
        int fileListWidth = (DialogMetrics2.pageWidth - x) / 3 * 2;
        new ELabel("修改位置").added(this, x + fileListWidth / 2, y);

        int fileListHeight = LayoutMetrics.labelHeight * 5 - LayoutMetrics.smallGap * 3;

        // The list shares fileListModel, so setElementAt in changeFileLocation updates the visible
        // rows directly.
        fileList = new EList(fileListModel, fileListWidth, fileListHeight, false);
        fileList.setSelectionBackground(UIConstants.C2019_BUTTON_D_PRESSED);
        fileList.setCellRenderer(new FontListCellRenderer());

        fileList.disableDoubleClick();
        fileList.setFixedCellHeight(fontMetrics.getHeight() + LayoutMetrics.smallGap * 1);
        fileList.added(this, x, y, new ELabel("文件类型(F)", 'f'), -1, dialog);
        dialog.getListHeight(fileList, this, x, y, fileListWidth, fileListHeight);

        changeLocationButton = new EButton("修改(M)...", 'M');
        // The button sits to the right of the list, vertically near its middle.
        changeLocationButton.added(this, x + DialogMetrics2.indent + fileListWidth + LayoutMetrics.buttonGap,
                (y + fileListHeight / 2 + LayoutMetrics.smallGap), dialog);

        // mousePressed uses this listener to turn a double-click on a row into a location change.
        fileList.addMouseListener(this);
        changeLocationButton.addActionListener(this);
        // Starting with row 0 selected gives changeFileLocation a valid index when the button is
        // pressed first.
        fileList.setSelectedIndex(0);

        return y + fileListHeight + LayoutMetrics.labelHeight + LayoutMetrics.margin + LayoutMetrics.smallGap;
    }

    protected int addGeneralOptions(int x, int y) {
        // The undo spinner exists only outside mode -1, so isApplicable and applySettings read it
        // under the same guard.
        if (dialog.dialogMode != -1) {
            int lableWidth = (fontMetrics.stringWidth("可撤消次数(U):") + LayoutMetrics.labelGap);
            undoSpinner = new ESpinner(undoCount, 1, DialogMetrics2.spinnerWidth);
            undoSpinner.setLimit(5, 128, true, false, 16);
            undoSpinner.enableCheck();
            undoSpinner.added(this, x, y, new ELabel("可撤消次数(U):", 'U'), lableWidth, dialog);
            y += LayoutMetrics.spinnerHeight + LayoutMetrics.smallGap * 2;
        }

        boolean showOpenOptions = false;
        if (!compactMode) {
            new ELabel("打开选项").added(this, x, y);
            y += LayoutMetrics.labelHeight;
        }
        // Each single app gets one checkbox, seeded from openWithXls because loadSettings stores
        // the current app's association there.
        if (context.getAppType() == 0) {
            //若建立的是电子表格
            openWithBox = new ECheckBox("用Acme Sheets打开 xls 和 xlsx 文件(N)", openWithXls, 'N', dialog);
        } else if (context.getAppType() == 1) {
            //若建立的是文字处理
            showOpenOptions = true;
            openWithBox = new ECheckBox("用Acme Writer打开 doc 和 docx 文件(N)", openWithXls, 'N', dialog);
        } else if (context.getAppType() == 2) {
            //若建立的是简报制作
            openWithBox = new ECheckBox("用Acme Slides打开 ppt 和 pptx 文件(N)", openWithXls, 'N', dialog);
        } else {//如果是集成环境
            // The integrated environment builds three checkboxes, one per kind, seeded from the
            // three loaded associations.
            showOpenOptions = true;
            openWithBox = new ECheckBox("用Acme Suite 打开 xls 和 xlsx 文件(X)", openWithXls, 'X', dialog);
            openPptBox = new ECheckBox("用Acme Suite 打开 ppt 和 pptx 文件(P)", openWithPpt, 'P', dialog);
            openDocBox = new ECheckBox("用Acme Suite 打开 doc 和 docx 文件(N)", openWithDoc, 'N', dialog);
        }

        x += DialogMetrics2.indent;
        if (!compactMode) {
            openWithBox.added(this, x, y);
        }

        // The listener is attached even in compact mode, where the box is not placed, because
        // applySettings still reads its state.
        openWithBox.addActionListener(this);

        // openDocBox and openPptBox are created only in the integrated environment, so this test
        // also covers openPptBox.
        if (openDocBox != null && !compactMode) {
            y += LayoutMetrics.checkBoxHeight;
            openPptBox.added(this, x, y);
            y += LayoutMetrics.checkBoxHeight;
            openDocBox.added(this, x, y);

            openDocBox.addActionListener(this);
            openPptBox.addActionListener(this);
        }
        // The rtf checkbox exists only for word processing and the integrated environment outside
        // compact mode; elsewhere it stays null and applySettings treats it as unchecked.
        if (showOpenOptions && !compactMode) {
            y += LayoutMetrics.checkBoxHeight;
            if (context.getAppType() == 1) {
                //若建立的是文字处理
                openRtfBox = new ECheckBox("用Acme Writer打开 rtf 文件(Z)", rtfDefault, 'L', dialog);
            } else {
                //若建立的是集成环境
                openRtfBox = new ECheckBox("用Acme Suite 打开 rtf 文件(Z)", rtfDefault, 'L', dialog);
            }
            openRtfBox.added(this, x, y);
            openRtfBox.addActionListener(this);
        }

        return y + ((compactMode ? 0 : LayoutMetrics.labelHeight) + LayoutMetrics.margin);
    }


    protected int addSecurityOptions(int x, int y) {
        //打开密码
        passwordFields = new EPassword[4];
        // The field labels share one width, the widest of the three texts plus padding, so the
        // fields line up.
        String lableTexts[] = new String[]{"内容主控密码(C):", "文件打开密码(O):", "文件修改密码(M):"};
        int maxLength = Math.max(fontMetrics.stringWidth(lableTexts[0]), fontMetrics.stringWidth(lableTexts[1]));
        maxLength = LayoutMetrics.textPadding * 2 + Math.max(maxLength, fontMetrics.stringWidth(lableTexts[2]));
        passwordFields[0] = new EPassword(DialogMetrics2.passwordWidth);
        passwordFields[0].setLimit(32);
        passwordFields[0].added(this, x, y, new ELabel("文件打开密码(O):", 'O'), maxLength, dialog);
        // The open field shows the stored text or nothing; the edit and content fields below may
        // show the placeholder.
        passwordFields[0].setText(passwords[pwdOpen]);
        // Bit 1 marks that the open field exists.
        passwordFocusFlags |= 1;
        dialog.registerPasswordField(passwordFields[0], this, DialogMetrics2.passwordWidth);

        advancedButton = new EButton("高级(A)...", 'A');
        advancedButton.added(this, DialogMetrics2.passwordWidth + LayoutMetrics.textPadding + LayoutMetrics.smallGap + DialogMetrics2.indent * 2 + maxLength, y, dialog);
        advancedButton.addActionListener(this);

        y += LayoutMetrics.passwordHeight + LayoutMetrics.smallGap * 3;
        passwordFields[1] = new EPassword(DialogMetrics2.passwordWidth);
        passwordFields[1].setLimit(32);
        passwordFields[1].added(this, x, y, new ELabel("文件修改密码(M):", 'M'), maxLength, dialog);
        dialog.registerPasswordField(passwordFields[1], this, DialogMetrics2.passwordWidth);

        passwordFields[1].setText(passwords[1]);

        y += LayoutMetrics.passwordHeight + LayoutMetrics.smallGap;
        readOnlyBox = new ECheckBox("建议以只读方式打开文件(E)", readOnlyLevel1, 'E', dialog);
        readOnlyBox.added(this, x, y);

        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.smallGap;
        passwordFields[2] = new EPassword(DialogMetrics2.passwordWidth);
        passwordFields[2].setLimit(32);
        // The content field is created in every edition but placed only when editionType is zero;
        // checkContentPassword and refreshControls still read it.
        if (context.editionType == '\0') {
            passwordFields[2].added(this, x, y, new ELabel("内容主控密码(C):", 'C'), maxLength, dialog);
            dialog.registerPasswordField(passwordFields[2], this, DialogMetrics2.passwordWidth);

            passwordFields[2].setText(passwords[2]);
            y += LayoutMetrics.passwordHeight + LayoutMetrics.smallGap;
        }
        // The content field gets the selection listeners whenever its slot holds any value. The
        // edit and protection fields below get them only when their slot holds the placeholder
        // literal.
        if (passwords[2] != null) {
            passwordFields[2].addMouseListener(this);
            passwordFields[2].addMouseMotionListener(this);
            passwordFields[2].addKeyListener(this);
            passwordFields[2].getDocument().addTextEventListener(this);
        }
        // The == test compares references, so it is true only for the literal assigned in
        // loadSettings; every placeholder test in this class works the same way.
        if (passwords[1] == "                ") {
            passwordFields[1].addMouseListener(this);
            passwordFields[1].addMouseMotionListener(this);
            passwordFields[1].addKeyListener(this);
            passwordFields[1].getDocument().addTextEventListener(this);
        }
        // Slot 3 of passwordFields is not filled in this method, so the null test decides whether
        // this block runs.
        if (passwords[3] == "                " && passwordFields[3] != null) {
            passwordFields[3].addMouseListener(this);
            passwordFields[3].addMouseMotionListener(this);
            passwordFields[3].addKeyListener(this);
            passwordFields[3].getDocument().addTextEventListener(this);
        }
        // Both buttons share the width of the wider of their two labels plus padding.
        maxLength = LayoutMetrics.textPadding * 2 + Math.max(fontMetrics.stringWidth("数字签名(D)..."), fontMetrics.stringWidth("安全控制(N)..."));
        signButton = new EButton("数字签名(D)...", 'D');
        signButton.added(this, x, y, maxLength, dialog);
        signButton.addActionListener(this);

        y += LayoutMetrics.buttonHeight + LayoutMetrics.smallGap * 2;
        // The security button is created in the full edition, but placed and wired only in the
        // integrated environment.
        if (context.editionType == '\0') {
            securityButton = new EButton("安全控制(N)...", 'N');
            if (context.getAppType() == -1) {
                securityButton.added(this, x, y, maxLength, dialog);
                securityButton.addActionListener(this);
                y += LayoutMetrics.buttonHeight + LayoutMetrics.margin;
            }
        }


        return y;
    }

    protected int addGraphicOptions(int x, int y) {
        //大图片清晰显示
        sharpImageBox = new ECheckBox("大图片清晰显示(U)", bigImageSharp, 'U', dialog);
        sharpImageBox.added(this, x, y);

        //图像平滑处理
        y += LayoutMetrics.checkBoxHeight;
        smoothBox = new ECheckBox("图像平滑处理(H)", imageSmooth, 'H', dialog);
        smoothBox.added(this, x, y);

        //保存多媒体文件最大为
        y += LayoutMetrics.checkBoxHeight;
        String fileSizeStr = "批量插入对象的排列方向(O):";
        // The label column width is measured from this string, not from the label that is shown.
        int lableWidth = fontMetrics.stringWidth(fileSizeStr) + UIConstants.DPIAdjust(0);
        maxSizeSpinner = new ESpinner(100, 1, DialogMetrics2.numberSpinnerWidth);
        // The range 0 to 50000 matches the check that isApplicable runs through validateSpinner.
        maxSizeSpinner.setLimit(0, 50000, true, false, 100);
        kilobyteLabel = new ELabel("千字节");
        // For app type 0 the spinner is not placed but still exists, since refreshControls,
        // isApplicable and applySettings use it.
        if (context.getAppType() != 0) {
            maxSizeSpinner.added(this, x, y, new ELabel("保存多媒体文件最大为(K):", 'K'), lableWidth, dialog);
            kilobyteLabel.added(this, lableWidth + DialogMetrics2.indent * 6, y);
            y += LayoutMetrics.checkBoxHeight + LayoutMetrics.margin - LayoutMetrics.smallGap;
        }
        return y;
    }

    protected int layoutDuplexOptions(int x, int y) {
        //双面打印选项
        duplexLabel = new ELabel("双面打印选项");
        duplexLabel.added(this, x, y);
        y += LayoutMetrics.labelHeight + LayoutMetrics.smallGap;

        //正面
        frontPageBox = new ECheckBox("纸张正面(S)", frontPageSelected, 'S', dialog);
        frontPageBox.added(this, x + DialogMetrics2.indent, y);
        //反面
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.smallGap;
        backPageBox = new ECheckBox("纸张背面(A)", backPageSelected, 'A', dialog);
        backPageBox.added(this, x + DialogMetrics2.indent, y);

        // The button group lets only one of the two duplex checkboxes be selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(frontPageBox);
        buttonGroup.add(backPageBox);

        return y + LayoutMetrics.labelHeight + LayoutMetrics.textPadding;
    }

    protected int addDisplayOptions(int x, int y) {
        // In compact mode the box is placed at x = Integer.MAX_VALUE, outside the visible page,
        // but it still exists for refreshControls, applySettings and isApplicable.
        if (compactMode) {
            recentListBox = new ECheckBox("显示此数目的最近使用文件列表(F):", true, 'F', dialog);
            recentListBox.added(this, Integer.MAX_VALUE, y);
            recentListBox.addActionListener(this);
        } else {
            recentListBox = new ECheckBox("显示此数目的最近使用文件列表(F):", true, 'F', dialog);
            recentListBox.added(this, x, y);
            recentListBox.addActionListener(this);
        }

        recentCountSpinner = new ESpinner(4, 1, (DialogMetrics2.numberSpinnerWidth - DialogMetrics2.indent));

        if (!compactMode) {
            recentCountSpinner.setMaximumValue(50);
            // A minimum of -1 lets a down step from 1 produce a value below 1, which stateChanged
            // treats as switching the recent list off.
            recentCountSpinner.setMinimumValue(-1);
            // The spinner starts just after the checkbox and its measured label text.
            recentCountSpinner.added(this, LayoutMetrics.checkBoxHeight + LayoutMetrics.textPadding + x + fontMetrics.stringWidth("显示此数目的最近使用文件列表(F):") + LayoutMetrics.textPadding, y, null, 0, dialog);
            recentCountSpinner.addChangeListener(this);
            recentCountSpinner.getEditor().addKeyListener(this);
            y += LayoutMetrics.checkBoxHeight + LayoutMetrics.smallGap;
        }

        int lableWidth = fontMetrics.stringWidth("度量单位(M):") + DialogMetrics2.indent;
        unitCombo = new EComboBox(DlgUtility.unitNames, (DialogMetrics2.comboWidth - DialogMetrics2.indent * 2));
        unitCombo.added(this, x, y, new ELabel("度量单位(M):", 'M'), lableWidth, dialog);
        y += LayoutMetrics.checkBoxHeight + LayoutMetrics.margin - LayoutMetrics.smallGap;
        // A hook for subclasses to add rows before the font preview box; the default adds nothing.
        y = addExtraDisplayOptions(x, y);
        previewFontBox = new ECheckBox("在字体列表中预览字体(V)", true, 'V', dialog);
        previewFontBox.added(this, x, y);

        return y + LayoutMetrics.checkBoxHeight + LayoutMetrics.margin;
    }

    protected int addExtraDisplayOptions(int x, int y) {
        return y;
    }

    public Dimension getSize() {
        return new Dimension(DialogMetrics2.pageWidth, contentHeight);
    }

    @Override
    public void applySettings() {
        DocumentSettings properties = context.getOptions();
        // When sync is on, each change applied below is also reported to DocumentTracker.
        boolean isActiveRecord = context.isSyncEnabled();

        // Each block compares a control with its loaded baseline and writes only when the two
        // differ.
        boolean sel = backupBox.isSelected();
        if (backupEnabled != sel) {
            properties.setStartupEnabled(sel);
            if (isActiveRecord) {
                DocumentTracker.recordBackup(sel);
            }
        }

        boolean singleClick = singleClickBox.isSelected();
        if (singleClickOpen != singleClick) {
            properties.setSaveOnExit(context, singleClick);
            if (isActiveRecord) {
                DocumentTracker.singleClickChanged(singleClick);
            }
        }

        if (newTypeCombo != null) {
            int sel1 = newTypeCombo.getSelectedIndex();
            if (newTypeIndex != sel1) {
                properties.setCreateAppType(sel1);
            }
        }

        boolean isSendCurrent = sendCurrentBox.isSelected();
        if (sendCurrentOnly != isSendCurrent) {
            properties.setSmartTags(isSendCurrent);
        }
        // The send type is written through setUndoLimit(int), mirroring how loadSettings read it.
        int sendType = sendTypeCombo.getSelectedIndex();
        if (sendTypeIndex != sendType) {
            properties.setUndoLimit(sendType);
            if (isActiveRecord) {
                DocumentTracker.recordSendType(sendType);
            }
        }

        if (dialog.dialogMode != -1) {
            int undo = (int) undoSpinner.getValue();
            if (undoCount != undo) {
                properties.setUndoLimit(context, undo, dialog.dialogMode);
                if (isActiveRecord) {
                    DocumentTracker.recordUndoLimit(undo, dialog.dialogMode);
                }
            }
        }

        // Associations are written only when OS is 0. The XOR gives a changed flag: loaded true
        // and now unchecked gives true ^ false = true, with new value false. The rtf changed flag
        // and value go with every call.
        if (UIConstants.OS == 0) {
            boolean isOpenWithCurrent = openWithBox.isSelected();

            boolean isInRtfDefault = (openRtfBox != null) ? openRtfBox.isSelected() : false;
            // In the integrated environment there is one call for each kind 0, 1 and 2; openDocBox
            // and openPptBox exist only in this case.
            if (context.getAppType() == -1) {
                properties.setOpenAssociation(context, (openWithXls ^ isOpenWithCurrent), isOpenWithCurrent, 0, (rtfDefault ^ isInRtfDefault), isInRtfDefault);
                boolean doc = openDocBox.isSelected();
                properties.setOpenAssociation(context, (openWithDoc ^ doc), doc, 1, (rtfDefault ^ isInRtfDefault), isInRtfDefault);

                boolean ppt = openPptBox.isSelected();
                properties.setOpenAssociation(context, (openWithPpt ^ ppt), ppt, 2, (rtfDefault ^ isInRtfDefault), isInRtfDefault);
            } else {
                properties.setOpenAssociation(context, (openWithXls ^ isOpenWithCurrent), isOpenWithCurrent, context.getAppType(), (rtfDefault ^ isInRtfDefault), isInRtfDefault);
            }
        }

        if (dialog.dialogMode != -1) {
            boolean isReadOnly = readOnlyBox.isSelected();
            if (isReadOnly ^ readOnlyLevel1) {
                properties.setDocOptionSet(context, dialog.dialogMode, isReadOnly);
            }

            if (formProtectBox != null) {
                boolean isProtectCurrent = formProtectBox.isSelected();
                if (isProtectCurrent ^ formProtect) {
                    properties.setSecured(context, dialog.dialogMode, isProtectCurrent);
                }
            }

            // The open password is compared both ways, so a change from text to null or from null
            // to text counts, and null is stored as "". For example, stored "abc" with a null slot
            // writes "".
            String temp = properties.getSubject(context, dialog.dialogMode);
            if (passwords[pwdOpen] != null && !passwords[pwdOpen].equals(temp) || temp != null && !temp.equals(passwords[pwdOpen])) {
                properties.setDocumentTitle(context, dialog.dialogMode, (passwords[pwdOpen] != null) ? passwords[pwdOpen] : "");
            }

            temp = properties.getComments(context, dialog.dialogMode);
            // A slot still holding the placeholder means its stored password was not changed, so
            // nothing is written for it.
            if (passwords[pwdEdit] != "                ") {
                if (passwords[pwdEdit] != null && !passwords[pwdEdit].equals(temp) || (temp != null && !temp.equals(passwords[pwdEdit]))) {
                    properties.setSubject(context, dialog.dialogMode, passwords[pwdEdit] != null ? passwords[pwdEdit] : "");
                    properties.refreshView(context);
                }
            }

            temp = properties.getKeywords(context, dialog.dialogMode);
            if (passwords[pwdForbid] != "                ") {
                if (passwords[pwdForbid] != null && !passwords[pwdForbid].equals(temp) || (temp != null && !temp.equals(passwords[pwdForbid]))) {
                    properties.setComments(context, dialog.dialogMode, passwords[pwdForbid] != null ? passwords[pwdForbid] : "");
                    properties.refreshView(context);
                }
            }

            temp = properties.getCompany(context, dialog.dialogMode);
            if (passwords[pwdProtect] != "                ") {
                if (passwords[pwdProtect] != null && !passwords[pwdProtect].equals(temp) || (temp != null && !temp.equals(passwords[pwdProtect]))) {
                    properties.setKeywords(context, dialog.dialogMode, passwords[pwdProtect]);
                    properties.refreshView(context);
                }
            }

            // limits is applied whenever it is set, with no baseline comparison, and the view is
            // refreshed after each element.
            if (limits != null) {
                if (limits.length > 0) {
                    properties.setOrientation(context, dialog.dialogMode, limits[0]);
                    properties.refreshView(context);
                }
                if (limits.length > 1) {
                    properties.setLineLimit(context, dialog.dialogMode, limits[1]);
                    properties.refreshView(context);
                }
            }
        }

        boolean bImageSharp = sharpImageBox.isSelected();
        if (bigImageSharp != bImageSharp) {
            properties.setKerning(bImageSharp);
        }

        boolean smooth = smoothBox.isSelected();
        if (imageSmooth != smooth) {
            properties.setHinting(smooth);
        }

        int filesize = (int) maxSizeSpinner.getValue();
        if (maxFileSize != filesize) {
            properties.setAutoSaveInterval(filesize);
            if (isActiveRecord) {
                DocumentTracker.recordMaxMediaSize(filesize);
            }
        }

        // printPreview is updated only in document modes and when it is present; the front and
        // back boxes exist only after layoutDuplexOptions has run.
        if (dialog.dialogMode != -1 && printPreview != null) {
            printPreview.setCollateEnabled(true);
            // The print-hidden-text option follows the smoothing checkbox.
            printPreview.setPrintHiddenText(context, smooth);

            boolean frontSelected;
            if (frontPageBox != null) {
                frontSelected = frontPageBox.isSelected();
                if (frontPageSelected != frontSelected) {
                    properties.setDuplexFront(frontSelected);
                    if (isActiveRecord) {
                        DocumentTracker.recordPrintFront(frontSelected);
                    }
                }
                boolean backSelected = backPageBox.isSelected();
                if (backPageSelected != backSelected) {
                    properties.setDuplexBack(backSelected);
                    if (isActiveRecord) {
                        DocumentTracker.recordPrintBack(backSelected);
                    }
                }
            }
        }

        // The recent count is compared with its loaded value; the checkbox state is saved
        // separately below.
        int count = (int) recentCountSpinner.getValue();
        if (savedRecentCount != count) {
            properties.setDefaultColumnWidth(count);
            if (isActiveRecord) {
                DocumentTracker.recordRecentFileCount(count);
            }
        }

        boolean isCheckRecent = recentListBox.isSelected();
        if (recentListEnabled != isCheckRecent) {
            properties.setShowDialogs(isCheckRecent);
        }

        boolean checked = previewFontBox.isSelected();
        if (previewFontEnabled != checked) {
            properties.setConfirmOnClose(checked);
            if (isActiveRecord) {
                DocumentTracker.recordFontPreview(checked);
            }
        }

        int unit = unitCombo.getSelectedIndex();
        // -1 means no unit is selected and is never written.
        if (unit > -1 && measureUnit != unit) {
            properties.setMeasureUnit(context, dialog.dialogMode, unit);
            if (isActiveRecord) {
                DocumentTracker.recordMeasureUnit(dialog.dialogMode, unit);
            }
        }
    }

    /**
     * An empty field counts as null. Clearing a password needs no confirmation, while new text
     * must be typed again in confirmNewPassword. Example: stored null with "ab" typed prompts;
     * stored "ab" with an empty field sets the slot to null directly.
     */
    private boolean checkOpenPassword() {
        if (!passwordFields[pwdOpen].isEnabled()) {
            return true;
        }
        char[] ca = passwordFields[pwdOpen].getPassword();
        String temp = ca.length > 0 ? new String(ca) : null;
        if (temp != null && !temp.equals(passwords[pwdOpen]) || passwords[pwdOpen] != null && !passwords[pwdOpen].equals(temp)) {
            if (temp != null) {
                if (!confirmNewPassword(pwdOpen)) {
                    return false;
                }
            }
            passwords[pwdOpen] = temp;
        }
        return true;
    }

    private boolean checkModifyPassword() {
        if (!passwordFields[pwdEdit].isEnabled()) {
            return true;
        }
        char[] ca = passwordFields[pwdEdit].getPassword();
        String temp = ca.length > 0 ? new String(ca) : null;
        // The test also fires when the slot holds the placeholder and bit 2 shows the user typed
        // in the field, even if the text equals the placeholder; an untouched placeholder field
        // passes through.
        if (temp != null && !temp.equals(passwords[pwdEdit]) || (passwords[pwdEdit] != null && (!passwords[pwdEdit].equals(temp) || (passwords[pwdEdit] == "                " && (passwordFocusFlags & 2) != 0)))) {
            // With a placeholder the real old text is unknown. Typed text accepted by
            // isNameAllowed is taken as the old password and kept without confirmation; otherwise
            // the old password is asked for before the new one is confirmed.
            if (passwords[pwdEdit] == "                ") {
                if (temp != null && context.getOptions().isNameAllowed(context, temp)) {
                    passwords[pwdEdit] = temp;
                    return true;
                }
                if (!confirmOldPassword(pwdEdit)) {
                    return false;
                }
            }

            if (temp != null) {
                if (!confirmNewPassword(pwdEdit)) {
                    return false;
                }
            }
            passwords[pwdEdit] = temp;
        }
        return true;
    }

    private boolean checkContentPassword() {
        if (!passwordFields[pwdForbid].isEnabled()) {
            return true;
        }
        char[] ca = passwordFields[pwdForbid].getPassword();
        String temp = ca.length > 0 ? new String(ca) : null;
        // The same structure as the edit check, using bit 4, and isAllowedByPolicy for the
        // placeholder case.
        if (temp != null && !temp.equals(passwords[pwdForbid]) || (passwords[pwdForbid] != null && (!passwords[pwdForbid].equals(temp) || (passwords[pwdForbid] == "                " && (passwordFocusFlags & 4) != 0)))) {
            if (passwords[pwdForbid] == "                "
                    && temp != null
                    && context.getOptions().isAllowedByPolicy(context, temp)) {
                passwords[pwdForbid] = temp;
                return true;
            }

            // For a cleared field with the content lock on, the user is prompted, and any nonzero
            // answer restores the field and fails. A placeholder slot also needs the old password,
            // after which the field is emptied and disabled.
            if (temp == null) {
                if (contentLockFlag) {
                    if (MessageBox.prompt("c51043") != 0) {
                        passwordFields[pwdForbid].setText(passwords[pwdForbid]);
                        // -5 is ~4 in two's complement, so only bit 4 is cleared and the field
                        // counts as untouched again.
                        passwordFocusFlags &= -5;
                        passwordFields[pwdForbid].requestFocus();
                        passwordFields[pwdForbid].selectAll();
                        return false;
                    }
                }

                if (passwords[pwdForbid] == "                ") {
                    if (!confirmOldPassword(pwdForbid)) {
                        if (passwordFields[pwdForbid].isEnabled()) {
                            passwordFields[pwdForbid].setText(passwords[pwdForbid]);
                            passwordFocusFlags &= -5;
                            passwordFields[pwdForbid].requestFocus();
                            passwordFields[pwdForbid].selectAll();
                        }
                        return false;
                    }
                    passwordFields[pwdForbid].setText("");
                    passwordFields[pwdForbid].setEnabled(false);
                }
                passwords[pwdForbid] = temp;
                return true;
            }

            if (passwords[pwdForbid] == "                ") {
                if (!confirmOldPassword(pwdForbid)) {
                    if (passwordFields[pwdForbid].isEnabled()) {
                        passwordFields[pwdForbid].requestFocus();
                        passwordFields[pwdForbid].selectAll();
                    }
                    return false;
                }
            }

            // New text is confirmed by re-entry before it replaces the slot.
            if (temp != null) {
                if (!confirmNewPassword(pwdForbid)) {
                    return false;
                }
            }
            passwords[pwdForbid] = temp;
        }
        return true;
    }

    /**
     * 确认旧密码
     */
    private boolean confirmOldPassword(int index) {

        String oldPassword = passwords[index];

        String title = "密码验证";
        String text = null;
        String warning = "警告！输入三次错误后，将自动结束当前操作。";

        switch (index) {
            case pwdEdit:
                text = "请输入文件修改旧密码(O):";
                break;
            case pwdForbid:
                text = "请输入内容主控旧密码(O):";
                break;
            case pwdProtect:
                text = "请输入表单保护旧密码(O):";
                break;
        }

        // Loops until a match, a cancel (null result) or the third wrong entry. A placeholder slot
        // has no known text, so the entry goes to verifyOldPassword; otherwise equals decides.
        // Trace: retryCount goes from 1 to 2, then to 3, and at 3 the loop breaks, so three wrong
        // entries end it.
        while (true) {
            PasswordInputDialog dlg
                    = new PasswordInputDialog(dialog, true, title, text, warning, 'O');
            String pwd = dlg.getResult();
            if (pwd == null) {
                return false;
            }
            boolean match = false;
            if (oldPassword == "                ") {
                match = verifyOldPassword(context, pwd, index);
            } else {
                if (oldPassword.equals(pwd)) {
                    match = true;
                }
            }
            if (match) {
                retryCount = 1;
                return true;
            }
            if (retryCount >= 3) {
                break;
            }
            retryCount++;
            MessageBox.showMessage(dialog, "e10053");
        }

        // After too many failures the field is emptied and disabled, so later checks on it return
        // early.
        passwordFields[index].setText("");
        passwordFields[index].setEnabled(false);
        MessageBox.showMessage(dialog, "w11044");
        return false;
    }

    /**
     * 验证旧密码是否合法
     */
    private boolean verifyOldPassword(AppContext2 context, String password, int flagid) {
        // Maps each slot to its settings check; the open slot and any other index give false.
        switch (flagid) {
            case pwdEdit:
                return context.getOptions().isNameAllowed(context, password);
            case pwdForbid:
                return context.getOptions().isAllowedByPolicy(context, password);
            case pwdProtect:
                return context.getOptions().isRestrictedByPolicy(context, password);
        }
        return false;
    }

    /**
     * 确认新密码
     */
    private boolean confirmNewPassword(int index) {
        String title = "确认密码";
        String hint = null;
        String warning = "警告！密码若被遗忘或丢失，将无法恢复。建议将密码清单保存到安全位置。";
        switch (index) {
            case 0:
                hint = "请再次输入文件打开密码(R):";
                break;
            case 1:
                hint = "请再次输入文件修改密码(R):";
                break;
            case 2:
                hint = "请再次输入内容主控密码(R):";
                break;
            case 3:
                hint = "请再次输入表单保护密码(R):";
                break;

        }
        // The re-entered text is compared with the current field content, an empty field counting
        // as null; a cancel or a mismatch returns focus to the field with its text selected.
        char[] newCa = passwordFields[index].getPassword();
        String newPassword = (newCa.length > 0 ? new String(newCa) : null);
        PasswordInputDialog dlg = new PasswordInputDialog(dialog, true, title, hint, warning, 'R');
        String afterPassword = dlg.getResult();
        if (afterPassword == null) {
            passwordFields[index].requestFocus();
            passwordFields[index].selectAll();
            return false;
        }
        if (!afterPassword.equals(newPassword)) {
            MessageBox.showMessage(dialog, "w10158");
            passwordFields[index].requestFocus();
            passwordFields[index].selectAll();
            return false;
        }
        return true;
    }

    /**
     * For a placeholder field not yet typed into, each mouse or key event selects the whole text,
     * so typing replaces the placeholder instead of adding to it.
     */
    private void selectPasswordText(AWTEvent event) {
        Object source = event.getSource();
        if (passwords[pwdEdit] == "                " && source == passwordFields[pwdEdit] && (passwordFocusFlags & 2) == 0) {
            passwordFields[pwdEdit].selectAll();
        } else if (passwords[pwdForbid] == "                " && source == passwordFields[pwdForbid] && (passwordFocusFlags & 4) == 0) {
            passwordFields[pwdForbid].selectAll();
        } else if (passwords[pwdProtect] == "                " && source == passwordFields[pwdProtect] && (passwordFocusFlags & 8) == 0) {
            passwordFields[pwdProtect].selectAll();
        }
    }

    /**
     * The model is built in loadSettings; the list and the button are built in
     * addIntegrationOptions.
     */
    private DefaultListModel fileListModel;
    private EList fileList;
    private EButton changeLocationButton;

    //修改文件位置
    protected boolean changeFileLocation() {
        selectedFileIndex = fileList.getSelectedIndex();
        File outFile = null;
        // OS 1 uses a folder chooser and takes the first chosen folder; other platforms use a save
        // dialog in folder-only mode, primed with the current path.
        if (UIConstants.OS == 1) {
            String title = "修改位置";
            File[] files = FileDialogs.chooseFiles(dialog, context, FileDialogs.FOLDER, false, title, null, null, false);
            outFile = (files != null && files.length > 0) ? files[0] : null;
        } else {
            FileSaveDialog fileDlg = new FileSaveDialog(context, dialog, filePaths[selectedFileIndex], true);
            fileDlg.addFilter(new FileFilter("    ", "All EIO files"));
            fileDlg.setPathText(this.filePaths[selectedFileIndex]);

            fileDlg.enableFolderSelection();
            fileDlg.setFolderOnlyLayout();
            fileDlg.setDialogTitle("修改位置");
            if (UIConstants.OS == 1) {
                int x = ScreenMetrics.dialogInsetX;
                int y = LayoutMetrics.buttonGap + UIConstants.DPIAdjust(48) + FileChooserDialog.toolbarHeight;
                fileDlg.fileTable.added(fileDlg.contentPanel, x, y);
            }
            fileDlg.show();
            outFile = fileDlg.chooseFile();
            fileDlg.releaseResources();
        }

        if (outFile != null) {
            // Concatenating with "" yields File.toString, the path text.
            String outPath = (outFile + "");
            filePaths[selectedFileIndex] = outPath;
            if (UIConstants.OS == 0) {
                fileListModel.setElementAt(DialogResources.fileTypeNames[selectedFileIndex].concat(outPath), selectedFileIndex);
            } else {
                fileListModel.setElementAt(DialogResources.fileOptionNames[selectedFileIndex].concat(outPath), selectedFileIndex);
            }
            String filePath = filePaths[selectedFileIndex];
            // The new location is saved to settings at once rather than in applySettings, which is
            // why callers relabel the cancel button.
            context.getOptions().setStringOption(filePath, selectedFileIndex);
            if (context.isSyncEnabled()) {
                DocumentTracker.recordFileLocation(filePath, selectedFileIndex);
            }

            return true;
        }
        return false;
    }

    /**
     * Runs a FocusWaiter for this panel on a new thread; isApplicable calls it when
     * checkFormatChange returns false.
     */
    protected void startBackgroundTask() {
        Thread task = new Thread(new FocusWaiter(this));
        task.start();
    }

    protected boolean checkFormatChange() {
        int selectedType = sendTypeCombo.getSelectedIndex();
        // Asks only when the send type has changed to index 4; a nonzero prompt result rejects the
        // change.
        if (this.sendTypeIndex != selectedType && selectedType == 4) {
            if (MessageBox.prompt("w51073") != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isApplicable() {
        // The checks run in this order and stop at the first failure: the send-format prompt, the
        // undo change confirmation, the passwords, the media size range 0 to 50000, and the recent
        // count 1 to 50 only while the recent list is checked.
        if (!checkFormatChange()) {
            startBackgroundTask();
            return false;
        }
        if (dialog.dialogMode != -1) {
            if (isUndoChanged()) {
                if (!confirmUndoChange()) {
                    return false;
                }
            }
        }
        if (!validatePasswords()) {
            return false;
        }
        if (!validateSpinner(maxSizeSpinner, 0, 50000, false)) {
            return false;
        }
        if (recentListBox.isSelected()) {
            if (!validateSpinner(recentCountSpinner, 1, 50, true)) {
                return false;
            }
        }
        return true;
    }

    private boolean validateSpinner(ESpinner spinner, int lowerLimit, int upperLimit, boolean canNull) {
        // Rejects text containing a decimal point, or a NaN value when text is present or empty
        // text is not allowed, then checks the range. Examples: "12.5" fails the first test; "60"
        // for 1 to 50 shows the range message; empty text with canNull yields NaN, whose
        // comparisons are false, so it passes.
        String str = spinner.getEditor().getText().trim();

        float value = (float) spinner.getValue(true);
        if (str.indexOf('.') > -1 || (String.valueOf(value).trim().equals("NaN") && (str.length() > 0 || !canNull))) {
            spinner.getEditor().selectAll();
            MessageBox.showMessage(dialog, "w10085");
            spinner.requestFocus();
            return false;
        }

        if (value > upperLimit || value < lowerLimit) {
            spinner.getEditor().selectAll();
            String place = DlgUtility.formatRange(lowerLimit, upperLimit);
            String alert = "w10327";
            MessageBox.showMessage(dialog, alert, place, "");
            spinner.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * check that all passwords that have changes are valid. <br>
     * If the passwords are incorrectly valid, this method will issue
     * error messages and return false. If all passwords are correctly
     * selected, this method will return true.
     *
     * @return boolean true if the passwords are correct, otherwise false
     */
    public boolean validatePasswords() {
        if (dialog.dialogMode == -1) {
            return true;
        }
        // The three checks run in order and stop at the first refusal; each may open dialogs and
        // change the passwords array.
        if (!checkOpenPassword()) {
            return false;
        } else if (!checkModifyPassword()) {
            return false;
        } else if (!checkContentPassword()) {
            return false;
        }
        return true;
    }

    protected boolean isUndoChanged() {
        if (dialog.dialogMode == -1) {
            // Returns true in mode -1, where isApplicable does not call it.
            return true;
        }
        int value = (int) undoSpinner.getValue();
        return undoCount != value;
    }

    protected boolean confirmUndoChange() {
        int operate = MessageBox.showMessage(dialog, "w20342");

        // A result of 2 rejects the change and focuses the spinner; any other result accepts it.
        if (operate == 2) {
            undoSpinner.requestFocus();
            return false;
        }
        return true;
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == changeLocationButton) {
            // The location change is already saved, so the cancel button is relabeled.
            if (changeFileLocation()) {
                ((OptionDialog) dialog).cancel.setText("关闭");
            }
        } else if (source == openWithBox
                || source == openRtfBox
                || source == openDocBox
                || source == openPptBox) {
            // On OS 1 without admin rights, the clicked association checkbox is reset to its
            // loaded value after a message.
            if (UIConstants.OS == 1 && !AppPaths.hasAdminRights()) {
                MessageBox.showMessage(dialog, "w11440");
                if (openWithBox == source) {
                    openWithBox.setSelected(openWithXls);
                } else if (openDocBox == source) {
                    openDocBox.setSelected(openWithDoc);
                } else if (openPptBox == source) {
                    openPptBox.setSelected(openWithPpt);
                } else if (openRtfBox == source) {
                    openRtfBox.setSelected(rtfDefault);
                }
            }
        } else if (source == formProtectBox && passwordFields[pwdProtect] != null) {
            // The protection field is enabled or disabled to follow the protection checkbox.
            passwordFields[pwdProtect].setEnabled(formProtectBox.isSelected());
        } else if (source == signButton) {
            SignatureDialog signDialog = new SignatureDialog(dialog, true, context);
            signDialog.show();
        } else if (context.editionType == '\0' && source == securityButton) {
            SecurityDialog extDialog = new SecurityDialog(dialog, context);
            extDialog.setVisible(true);
        } else if (source == advancedButton) {
            DelayTimer timerDialog = new DelayTimer(dialog, context);
            timerDialog.setVisible(true);
        } else if (source == recentListBox && listenerEnabled) {
            // Checking the box restores the last count, or 30 in compact mode and 9 otherwise when
            // none is kept, then selects the editor text; unchecking clears the editor.
            if (recentListBox.isSelected()) {
                if (lastRecentCount == 0) {
                    lastRecentCount = compactMode ? 30 : 9;
                }
                recentCountSpinner.setValue(lastRecentCount);
                recentCountSpinner.getEditor().selectAll();
                recentCountSpinner.requestFocus();
            } else {
                recentCountSpinner.getEditor().setText("");
            }
        }
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent event) {
        Object source = event.getSource();
        if (source == fileList) {
            // A double-click on the file list acts like the change button, then moves focus to
            // that button.
            if (event.getClickCount() == 2) {
                if (changeFileLocation()) {
                    ((OptionDialog) dialog).cancel.setText("关闭");
                }
                changeLocationButton.setDialog(dialog);
                changeLocationButton.requestFocus();
            }
        } else {
            // Other sources are password fields whose placeholder text should stay selected.
            if (source instanceof EPassword) {
                selectPasswordText(event);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getSource() instanceof EPassword) {
            selectPasswordText(e);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void textInserted(TextEvent e) {

    }

    @Override
    public void textChanged(TextEvent e) {
        DocumentModel source = e.getDocument();
        // Marks a placeholder field as typed into by setting bit 2, 4 or 8. Once a bit is set,
        // selectPasswordText and keyPressed stop forcing the selection, and the check methods
        // treat the field as changed.
        if (source == passwordFields[pwdEdit].getDocument()
                && passwords[pwdEdit] == "                ") {
            passwordFocusFlags |= 2;
        } else if (source == passwordFields[pwdForbid].getDocument()
                && passwords[pwdForbid] == "                ") {
            passwordFocusFlags |= 4;
        } else if (passwordFields[pwdProtect] != null && source == passwordFields[pwdProtect].getDocument()
                && passwords[pwdProtect] == "                ") {
            passwordFocusFlags |= 8;
        }
    }

    @Override
    public void textRemoved(TextEvent e) {

    }

    @Override
    public void textReplaced(TextEvent e) {

    }

    public void mouseDragged(MouseEvent e) {
        selectPasswordText(e);
    }

    public void mouseMoved(MouseEvent e) {

    }

    public void keyReleased(KeyEvent e) {
        Object source = e.getSource();
        if (source == recentCountSpinner.getEditor()) {
            // After each key in the spinner editor, the list box follows whether text is present.
            // listenerEnabled is false meanwhile so actionPerformed does not reset the spinner,
            // and the editing flag is cleared.
            String text = recentCountSpinner.getEditor().getText().trim();
            isEditingRecent = false;
            listenerEnabled = false;
            recentListBox.setSelected(text.length() > 0);
            listenerEnabled = true;
        } else if (source instanceof EPassword) {
            selectPasswordText(e);
        }
    }

    public void keyTyped(KeyEvent evt) {
        if (evt.getSource() == recentCountSpinner.getEditor()) {
            char ch = evt.getKeyChar();
            // Characters other than these mark the spinner value as typed.
            if (ch != '('
                    && ch != '&'
                    && ch != '\n'
                    && ch != '\u0012') {
                isEditingRecent = true;
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        if (source == recentCountSpinner.getEditor()) {
            int key = e.getKeyCode();
            // The up and down arrows step the spinner, and Enter and Alt do not edit it, so any
            // other key marks the value as typed.
            if (key != KeyEvent.VK_DOWN
                    && key != KeyEvent.VK_UP
                    && key != KeyEvent.VK_ENTER
                    && key != KeyEvent.VK_ALT) {
                isEditingRecent = true;
            }
        } else {
            if (source == passwordFields[pwdEdit]) {
                if ((passwordFocusFlags & 2) == 0) {
                    int key = e.getKeyCode();
                    // For an untouched placeholder field, caret movement keys are consumed so the
                    // selection over the placeholder stays intact.
                    if (key == KeyEvent.VK_LEFT
                            || key == KeyEvent.VK_RIGHT
                            || key == KeyEvent.VK_HOME
                            || key == KeyEvent.VK_END) {
                        e.consume();
                    }
                }
            } else if (source == passwordFields[pwdForbid]) {
                if ((passwordFocusFlags & 4) == 0) {
                    int key = e.getKeyCode();
                    if (key == KeyEvent.VK_LEFT
                            || key == KeyEvent.VK_RIGHT
                            || key == KeyEvent.VK_HOME
                            || key == KeyEvent.VK_END) {
                        e.consume();
                    }
                }
            } else if (source == passwordFields[pwdProtect] && (passwordFocusFlags & 8) == 0) {
                int key = e.getKeyCode();
                if (key == KeyEvent.VK_LEFT
                        || key == KeyEvent.VK_RIGHT
                        || key == KeyEvent.VK_HOME
                        || key == KeyEvent.VK_END) {
                    e.consume();
                }
            }
            selectPasswordText(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == recentCountSpinner) {
            // A typed value is kept as it is. A step to a positive value checks the box and caps
            // the value at 50; a step up from 0 or less checks the box and sets 1; a step down to
            // 0 or less clears the editor and unchecks the box. Example: from 1 a down step gives
            // 0, so the list is switched off.
            int value = (int) recentCountSpinner.getValue(true);
            if (isEditingRecent) {
                lastRecentCount = value;
            } else {
                boolean isIncrement = recentCountSpinner.isUp();
                if (value > 0) {
                    if (!recentListBox.isSelected()) {
                        recentListBox.setSelected(true);
                        listenerEnabled = true;
                    }
                    if (value > 50) {
                        recentCountSpinner.setValue(50.0D);
                        lastRecentCount = 50;
                    } else {
                        lastRecentCount = value;
                    }
                } else if (isIncrement) {
                    listenerEnabled = false;
                    recentListBox.setSelected(true);
                    listenerEnabled = true;
                    recentCountSpinner.setValue(1.0);
                    lastRecentCount = 1;
                } else {
                    if (recentListBox.isSelected() && lastRecentCount == 0) {
                        listenerEnabled = true;
                    }
                    recentCountSpinner.getEditor().setText("");
                    recentListBox.setSelected(false);
                    lastRecentCount = 0;
                }
            }
        }
    }

    public int[] getLimits() {
        return limits;
    }

    /**
     * Stores the given array itself, which applySettings reads.
     */
    public void setLimits(int[] limits) {
        if (this.limits != null) {
            this.limits = null;
        }
        this.limits = limits;
    }

    public void clearReference() {
        // Detaches the listeners added during layout and nulls controls and state; the panel's
        // other methods dereference these fields, so it cannot be used afterwards.
        super.clearReference();
        printPreview = null;
        printJob = null;
        if (fileList != null) {
            fileList.removeMouseListener(this);
        }
        if (changeLocationButton != null) {
            changeLocationButton.removeActionListener(this);
        }
        backupBox = null;
        newTypeCombo = null;
        singleClickBox = null;
        sendTypeCombo = null;
        fileList = null;
        fileListModel = null;
        changeLocationButton = null;
        filePaths = null;
        undoSpinner = null;

        openWithBox = null;
        openRtfBox = null;
        // passwordFields exists only outside mode -1, and here listeners are removed only from the
        // edit and content fields.
        if (passwordFields != null) {
            if (passwordFields[pwdEdit].getDocument() != null) {
                passwordFields[pwdEdit].getDocument().removeTextEventListener(this);
            }
            passwordFields[pwdEdit].removeKeyListener(this);
            passwordFields[pwdEdit].removeMouseListener(this);
            passwordFields[pwdEdit].removeMouseMotionListener(this);
            if (passwordFields[pwdEdit].getDocument() != null) {
                passwordFields[pwdForbid].getDocument().removeTextEventListener(this);
            }
            passwordFields[pwdForbid].removeKeyListener(this);
            passwordFields[pwdForbid].removeMouseListener(this);
            passwordFields[pwdForbid].removeMouseMotionListener(this);
        }

        passwords = null;
        passwordFields = null;
        limits = null;
        advancedButton = null;
        dialog = null;
        readOnlyBox = null;
        sharpImageBox = null;
        smoothBox = null;

        if (maxSizeSpinner != null) {
            maxSizeSpinner.removeChangeListener(this);
            maxSizeSpinner = null;
        }
        kilobyteLabel = null;

        frontPageBox = null;
        backPageBox = null;
        previewFontBox = null;

        if (recentListBox != null) {
            recentListBox.removeActionListener(this);
        }
        if (recentCountSpinner != null && recentCountSpinner.getEditor() != null) {
            recentCountSpinner.getEditor().removeKeyListener(this);
            recentCountSpinner.removeChangeListener(this);
        }
        recentListBox = null;
        recentCountSpinner = null;
        unitCombo = null;
    }
}
