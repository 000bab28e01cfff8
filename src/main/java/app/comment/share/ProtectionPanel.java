package app.comment.share;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ETPLabel;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.editor.input.DocumentViewUtils;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.ui.menu2.DocumentMenuHandler;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.macro.support.ActionLogger;
import app.border2.BorderResolver;
import app.comment.StylePanel;
import g.a9.d.dialog.SectionProtectDialog;

import app.doc.model.DocumentModel;
import emo.file.print.DocumentHandle;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Task panel for restricting formatting and editing of a document.
 *
 * <p>The panel has two display modes:
 * <ol>
 *   <li><b>Setup mode</b> — shows the formatting restriction, the editing restriction
 *       with its per-user exceptions, and the button that enforces the protection.</li>
 *   <li><b>Stop-protection mode</b> — shown while the document is protected; shows what
 *       may be edited, navigation to editable regions and the "Stop Protection" button.</li>
 * </ol>
 */
public class ProtectionPanel extends JPanel implements ITaskPanel, ICellRenderer,
        ActionListener, ChangeListener, UserInputCallback, ItemListener {

    private static String[] modeNames = {"\u4fee\u8ba2", "\u6279\u6ce8", "\u586b\u5199\u7a97\u4f53",
            "\u672a\u505a\u4efb\u4f55\u66f4\u6539(\u53ea\u8bfb)"};

    private boolean docProtected = false;
    private boolean readOnly = false;
    // whether the user has chosen to restrict editing
    private boolean restrictionOn = false;
    // whether the user has chosen to restrict formatting
    private boolean formatLimited = false;
    // current edit mode index (0=revisions, 1=comments, 2=filling in forms, 3=read-only, -1=no edit restriction)
    private int editMode = -1;
    // stored protection type of the document
    private int protectionType;
    ArrayList regions;
    AppContext2 context;

    //>>>>>> Document Protection >>>>>>
    private ETextArea noteFormatLimit;
    private ETitle    titleFormat;
    private ECheckBox formatLimitCheck;
    private ETextArea formatLimitHint;
    private ETPLabel  formatSettingsButton;

    private ETextArea noteEditLimit;
    private ETitle    titleEdit;
    private ECheckBox editLimitCheck;
    private ETextArea editLimitHint;
    private EComboBox modeCombo;
    private ELabel    labelExcept;
    private ETitle    titleExcept;
    private ETextArea noteExcept;
    private ELabel    labelEveryone;
    LockRangeList  listEveryone;
    LockRangeCheckBox[] everyoneResources;
    private JScrollPane scrollEveryone;
    LockRangeList  listUsers;
    private ELabel    labelSpecific;
    private LockRangeCheckBox[] userResources;
    private JScrollPane scrollUsers;
    private ETPLabel  btnMoreUsers;

    private ETextArea noteEnforce;
    private ETitle    titleEnforce;
    private ETextArea noteConfirm;
    private ETPButton btnEnforce;

    //>>>>>> Stop Protection >>>>>>
    private ELabel   labelAccess;
    private ETextArea noteStopHint;
    private ELabel   labelChangeAll;
    private ELabel   labelAllow;
    private ETextArea noteAllow;
    private ETextArea noteListAccess;
    private ETPButton btnFindNext;
    private ETPButton btnShowAll;
    private ECheckBox checkShowMark;
    private ETPButton btnStop;
    private ETPLabel  btnSetupStyles;
    private ETextArea noteDontChange;
    private ETextArea noteRestoreFormat;

    private EMenuItem menuNext;
    private EMenuItem menuDelete;
    private EMenuItem menuSet;
    private ETextArea noteChange;
    private ETPLabel button;

    //>>>>>> Related Variables >>>>>>
    private boolean[] flags;
    private boolean multiLevel;
    private List ds;
    private TextSearchEngine userDialog;
    int regionCount;
    private static boolean highlightDefault = true;

    /**
     * Creates the protection panel and initialises its state from the active view.
     * Disables all controls when there is no editor or the editor is in a mode
     * that does not allow setting up protection.
     *
     * @param context the shared application context
     */
    public ProtectionPanel(AppContext2 context) {
        super(null);
        this.context = context;
        loadState();
        rebuildPanel();
        applyRegions();

        TextEditor dp = EditorHelper.getActiveEditor(context);
        refreshFromDocument(dp, false);
        // Setup is blocked when there is no editor, for editor kind 23, while input-method
        // composition is active, or while the ink view shows an ink mark.
        if (dp == null || dp.getEditorType() == 23 ||
                (dp instanceof DocumentPane && ((DocumentPane) dp).isImeActive()) ||
                (dp.getShapeMediator() != null && dp.getShapeMediator().getView().isInkMark())) {
            setEnabledAll(false);
        }
    }

    /**
     * Loads the current protection state from the active view's stored data:
     * protection type, formatting restriction, protection flags and the list
     * of protected ranges.
     */
    private void loadState() {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (dp == null) return;

        // 0 means no restriction
        protectionType = dp != null ? EditorHelper.getCellAlignment(dp.getModel()) : 0;
        this.editMode = mapProtectionMode(protectionType);
        this.restrictionOn = protectionType > 0;

        this.formatLimited = dp != null ? EditorHelper.isCellFlagB(dp.getModel()) : false;

        this.docProtected = LockedTextHelper.isProtected(dp.getModel());

        this.readOnly = EditorHelper.isCellEnabled(dp.getModel());

        loadRegionState(dp);
        regions = ((MarkManager) dp.getModel().getMainParagraph(0)).getMarkListOfType(7);
        this.regionCount = regions != null ? regions.size() : -1;
    }

    /**
     * Merges the stored protected range marks into the "everyone" and
     * "specific users" lists so the checkboxes reflect the stored state.
     */
    private void applyRegions() {
        // Marks are merged only in setup mode, and only when there is at least one region.
        if (docProtected || regions == null || regions.size() == 0) {
            return;
        }
        final int n = regions != null ? regions.size() : 0;
        String user;
        ShapeElement region;
        LockRangeCheckBox bt;
        boolean anyChanged = false; // whether a new user entry was added
        for (int i = 0; i < n; i++) {
            region = (ShapeElement) regions.get(i);
            if (region == null) continue;
            // the mark text has the form "user^..."
            String text = region.getName();
            int split = text.indexOf("^");
            if (split >= 0) {
                user = text.substring(0, split).trim();
                // The fixed "everyone" name routes an entry to the group list; every other name
                // goes to the specific-users list. An existing entry only has its range updated.
                if (user.equals("\u6bcf\u4e2a\u4eba")) {
                    if (listEveryone != null) {
                        bt = listEveryone.findByText(user);
                        if (bt == null) {
                            getOrAddUser(listEveryone, user, region.getStart(), region.getEnd(), 0);
                        } else {
                            bt.onPositionChanged(region.getStart(), region.getEnd());
                        }
                    }
                } else {
                    bt = listUsers.findByText(user);
                    if (bt == null) {
                        anyChanged = true;
                        // New user entries get the color index of their region. The "everyone"
                        // entry uses 0.
                        int colorIdx = LockedTextHelper.regionIndexOf(region);
                        getOrAddUser(listUsers, user, region.getStart(), region.getEnd(), colorIdx);
                    } else {
                        bt.onPositionChanged(region.getStart(), region.getEnd());
                    }
                }
            }
        }
        if (anyChanged) {
            userResources = listUsers.getAllItems();
            // stored user ranges imply that editing is restricted
            if (userResources != null && !restrictionOn) {
                restrictionOn = true;
                editLimitCheck.setSelected(true);
            }
            doLayout();
            listUsers.revalidate();
            repaint();
        }
    }


    /**
     * Removes all children and adds the setup controls, or the stop-protection
     * controls when the document is protected.
     */
    private void rebuildPanel() {
        removeAll();
        revalidate();
        if (!docProtected && !readOnly) {
            buildEditPanel();
        } else {
            buildStopPanel();
        }
    }

    /**
     * Creates and adds the stop-protection components: permission title and hints,
     * "Find next editable region" and "Show all editable regions" buttons, the
     * highlight checkbox, the "Stop Protection" button and the style hints.
     */
    private void buildStopPanel() {
        if (labelAccess == null) {
            labelAccess = new ELabel("\u6743\u9650");
        }
        add(labelAccess);

        titleFormat = new ETitle(null);
        add(titleFormat);

        if (noteStopHint == null) {
            noteStopHint = new ETextArea("\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u4ee5\u9632\u6b62\u8bef\u7f16\u8f91\u3002", 0, 0,
                    false);
        }
        noteStopHint.setEditable(false);
        noteStopHint.setFocusable(false);
        noteStopHint.setOpaque(false);
        add(noteStopHint);

        if (labelChangeAll == null) {
            labelChangeAll = new ELabel("\u53ea\u80fd\u67e5\u770b\u6b64\u533a\u57df\u3002");
        }
        add(labelChangeAll);

        if (labelAllow == null) {
            labelAllow = new ELabel("\u53ef\u4ee5\u5728\u6b64\u533a\u57df\u5185\u81ea\u7531\u7f16\u8f91\u3002");
        }
        add(labelAllow);

        if (noteListAccess == null) {
            noteListAccess = new ETextArea("\u53d7\u5230\u4fdd\u62a4\u7684\u8282\u4e0d\u5141\u8bb8\u8fdb\u884c\u7f16\u8f91\u64cd\u4f5c",
                    0, 0, false);
        }
        noteListAccess.setEditable(false);
        noteListAccess.setFocusable(false);
        noteListAccess.setOpaque(false);
        add(noteListAccess);

        if (noteAllow == null) {
            noteAllow = new ETextArea("\u53ef\u4ee5\u5728\u6b64\u533a\u57df\u4e2d\u7f16\u8f91\uff0c\u4f46\u6240\u6709\u66f4\u6539\u5c06\u4f5c\u4e3a\u4fee\u8ba2\u3002",
                    0, 0, false);
        }
        noteAllow.setEditable(false);
        noteAllow.setFocusable(false);
        noteAllow.setOpaque(false);
        add(noteAllow);

        if (btnFindNext == null) {
            btnFindNext = new ETPButton("\u67e5\u627e\u4e0b\u4e00\u4e2a\u53ef\u7f16\u8f91\u7684\u533a\u57df", null, null);
            btnFindNext.addActionListener(this);
        }
        add(btnFindNext);

        if (btnShowAll == null) {
            btnShowAll = new ETPButton("\u663e\u793a\u53ef\u7f16\u8f91\u7684\u6240\u6709\u533a\u57df", null, null);
            btnShowAll.addActionListener(this);
        }
        add(btnShowAll);

        boolean highlighted = false;
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (checkShowMark == null) {
            checkShowMark = new ECheckBox("", highlightDefault, '\0');
            checkShowMark.addItemListener(this);
        } else {
            if (dp != null) {
                highlighted = LockedTextHelper.readHighlightFlag(dp.getModel());
            }
            boolean previous = highlighted;
            checkShowMark.setSelected(highlightDefault);
            if (dp != null && previous != highlighted) {
                LockedTextHelper.writeHighlightFlag(dp.getModel(), highlighted);
            }
        }
        checkShowMark.setText("\u7a81\u51fa\u663e\u793a\u53ef\u7f16\u8f91\u7684\u533a\u57df");
        add(checkShowMark);

        if (btnStop == null) {
            btnStop = new ETPButton("\u505c\u6b62\u4fdd\u62a4", null, null);
            btnStop.addActionListener(this);
        }
        add(btnStop);

        if (noteDontChange == null) {
            noteDontChange = new ETextArea("\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u4ee5\u9632\u6b62\u8bef\u7f16\u8f91\u3002", 0, 0,
                    false);
        }
        noteDontChange.setEditable(false);
        noteDontChange.setFocusable(false);
        noteDontChange.setOpaque(false);
        add(noteDontChange);

        if (noteRestoreFormat == null) {
            noteRestoreFormat = new ETextArea("\u4ec5\u53ef\u4f7f\u7528\u90e8\u5206\u6837\u5f0f\u683c\u5f0f\u5316\u6587\u672c\u3002", 0,
                    0, false);
        }
        noteRestoreFormat.setEditable(false);
        noteRestoreFormat.setFocusable(false);
        noteRestoreFormat.setOpaque(false);
        add(noteRestoreFormat);

        if (btnSetupStyles == null) {
            btnSetupStyles = new ETPLabel("\u6709\u6548\u6837\u5f0f...", null, null);
            btnSetupStyles.addActionListener(this);
        }
        add(btnSetupStyles);
    }

    /**
     * Creates and adds the setup components: formatting restriction, editing
     * restriction with mode combo and user exceptions, and the enforce button.
     */
    private void buildEditPanel() {
        //>>>>>>>>>>> Formatting restriction >>>>>>>>>>>>>
        if (noteFormatLimit == null) {
            noteFormatLimit = new ETextArea("1. \u683c\u5f0f\u8bbe\u7f6e\u9650\u5236", 0, 0, false);
        }
        noteFormatLimit.setEditable(false);
        noteFormatLimit.setFocusable(false);
        noteFormatLimit.setOpaque(false);
        add(noteFormatLimit);

        if (titleFormat == null) {
            titleFormat = new ETitle(null);
        }
        add(titleFormat);

        if (formatLimitCheck == null) {
            formatLimitCheck = new ECheckBox();
        }
        formatLimitCheck.setSelected(formatLimited);
        formatLimitCheck.addItemListener(this);
        add(formatLimitCheck);

        if (formatLimitHint == null) {
            formatLimitHint = new ETextArea("\u9650\u5b9a\u5bf9\u9009\u5b9a\u7684\u6837\u5f0f\u8bbe\u7f6e\u683c\u5f0f", 0, 0, false);
        }
        formatLimitHint.setEditable(false);
        formatLimitHint.setFocusable(false);
        formatLimitHint.setOpaque(false);
        add(formatLimitHint);

        if (formatSettingsButton == null) {
            formatSettingsButton = new ETPLabel("\u8bbe\u7f6e...",null, null);
            formatSettingsButton.addActionListener(this);
        }
        add(formatSettingsButton);


        if (noteEditLimit == null) {
            noteEditLimit = new ETextArea("2. \u7f16\u8f91\u9650\u5236", 0, 0, false);
        }
        noteEditLimit.setEditable(false);
        noteEditLimit.setFocusable(false);
        noteEditLimit.setOpaque(false);
        add(noteEditLimit);

        if (titleEdit == null) {
            titleEdit = new ETitle(null);
        }
        add(titleEdit);

        if (editLimitCheck == null) {
            editLimitCheck = new ECheckBox();
        }
        editLimitCheck.setSelected(restrictionOn);
        editLimitCheck.addItemListener(this);
        add(editLimitCheck);

        if (editLimitHint == null) {
            editLimitHint = new ETextArea("\u4ec5\u5141\u8bb8\u5728\u6587\u6863\u4e2d\u8fdb\u884c\u6b64\u7c7b\u7f16\u8f91:", 0, 0, false);
        }
        editLimitHint.setEditable(false);
        editLimitHint.setFocusable(false);
        editLimitHint.setOpaque(false);
        add(editLimitHint);

        if (modeCombo == null) {
            modeCombo = new EComboBox(modeNames, 100);
        }
        // editMode -1 is shown as index 3.
        modeCombo.setSelectedIndex(editMode == -1 ? 3 : editMode);
        modeCombo.addItemListener(this);
        modeCombo.setEnabled(editLimitCheck.isSelected());
        add(modeCombo);

        if (labelExcept == null) {
            labelExcept = new ELabel("\u4f8b\u5916\u9879(\u53ef\u9009)");
        }
        add(labelExcept);

        if (titleExcept == null) {
            titleExcept = new ETitle(null);
        }
        add(titleExcept);

        if (noteExcept == null) {
            noteExcept = new ETextArea("\u9009\u62e9\u90e8\u5206\u6587\u6863\u5185\u5bb9\uff0c\u5e76\u9009\u62e9\u53ef\u4ee5\u5bf9\u5176\u8fdb\u884c\u7f16\u8f91\u7684\u7528\u6237\u3002", 0, 0, false);
        }
        noteExcept.setEditable(false);
        noteExcept.setFocusable(false);
        noteExcept.setOpaque(false);
        add(noteExcept);

        if (labelEveryone == null) {
            labelEveryone = new ELabel("\u7ec4:");
        }
        add(labelEveryone);

        boolean hasProtection =
                isDocumentProtected();
        LockRangeCheckBox btAnyone =
                new LockRangeCheckBox(this, "\u6bcf\u4e2a\u4eba", hasProtection,
                        LockedTextHelper.colorIndex(-1));
        // The "everyone" array is created only once and survives rebuilds until releaseControls
        // clears it.
        if (everyoneResources == null) {
            everyoneResources = new LockRangeCheckBox[]{btAnyone};
        }
        // Dispose the previous list before creating a new one
        if (listEveryone != null) {
            listEveryone.removeAll();
            listEveryone.clearReference();
            listEveryone = null;
        }
        listEveryone = new LockRangeList(this, 1, this, 0,
                LayoutMetrics.ROW_HEIGHT, 0, 1);
        listEveryone.addGroup(null, everyoneResources.length,
                everyoneResources, null);
        scrollEveryone = listEveryone.getScrollPane();
        add(scrollEveryone);

        if (labelSpecific == null) {
            labelSpecific = new ELabel("\u5355\u4e2a\u7528\u6237:");
        }
        add(labelSpecific);
        // Dispose the previous list before creating a new one
        if (listUsers != null) {
            listUsers.removeAll();
            listUsers.clearReference();
            listUsers = null;
        }
        listUsers = new LockRangeList(this, 0, this, 0,
                LayoutMetrics.ROW_HEIGHT, 0, 1);
        if (userResources != null) {
            listUsers.addGroup(null, userResources.length, userResources, null);
        }
        scrollUsers = listUsers.getScrollPane();
        add(scrollUsers);
        BufferedImage bi = ImageLoader.getBufferedImage(4495);
        ImageIcon icon = new ImageIcon(bi);
        if (btnMoreUsers == null) {
            btnMoreUsers = new ETPLabel("\u66f4\u591a\u7528\u6237...",
                    "\u5176\u4ed6\u7528\u6237", icon);
            btnMoreUsers.addActionListener(this);
        }
        add(btnMoreUsers);
        // "Select Section..." button, laid out only in mode 2 with more than one section
        if (button == null) {
            button = new ETPLabel("\u9009\u62e9\u8282...",
                    "\u9009\u62e9\u8282...", null);
            button.addActionListener(this);
        }
        add(button);

        if (noteEnforce == null) {
            noteEnforce = new ETextArea("3. \u542f\u52a8\u5f3a\u5236\u4fdd\u62a4", 0, 0, false);
        }
        noteEnforce.setEditable(false);
        noteEnforce.setFocusable(false);
        noteEnforce.setOpaque(false);
        add(noteEnforce);

        if (titleEnforce == null) {
            titleEnforce = new ETitle(null);
        }
        add(titleEnforce);

        if (noteConfirm == null) {
            noteConfirm = new ETextArea("您是否准备应用这些设置？(您可以稍后将其关闭)", 0, 0, false);
        }
        noteConfirm.setEditable(false);
        noteConfirm.setFocusable(false);
        noteConfirm.setOpaque(false);
        add(noteConfirm);

        if (btnEnforce == null) {
            btnEnforce = new ETPButton("是，启动强制保护", null, null);
            btnEnforce.addActionListener(this);
        }
        // Non-short-circuit OR; both checkboxes are read either way. The button is enabled when
        // either restriction is chosen.
        btnEnforce.setEnabled(editLimitCheck.isSelected() | formatLimitCheck.isSelected());
        add(btnEnforce);

        // Overrides the line above; the enforce button stays disabled while this feature is
        // enabled in the context.
        if (btnEnforce != null && DocumentViewUtils.isFeatureEnabled(context)) {
            btnEnforce.setEnabled(false);
        }
    }

    /**
     * Lays out the child components of the current mode, advancing a Y cursor
     * from the top of the panel.
     */
    @Override
    public void doLayout() {
        FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
        int width = getWidth() - LayoutMetrics.MARGIN * 4;
        int left = LayoutMetrics.MARGIN;
        int indent = LayoutMetrics.MARGIN + LayoutMetrics.INDENT;
        if (!docProtected && !readOnly) {
            int h = fm.stringWidth("1. \u683c\u5f0f\u8bbe\u7f6e\u9650\u5236");
            int noteHeight = LayoutMetrics.LINE_HEIGHT;
            int titleHeight = LayoutMetrics.LINE_HEIGHT;
            if (width - left - 3 < h) {
                // Extra height for a wrapped title is the number of whole widths the text
                // overruns, times one line step. For example, h = 450 with 197 px available gives
                // 450 / 197 = 2 extra line steps (integer division).
                titleHeight += h / (width - left - UIConstants.DPIAdjust(3)) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP);
                noteHeight = titleHeight + LayoutMetrics.GAP;
            }
            int y = noteHeight;
            EBeanUtilities.setBounds(noteFormatLimit, this, left, 0, width - left, noteHeight);
            EBeanUtilities.setBounds(titleFormat, this, left, 0, width - left, titleHeight);
            EBeanUtilities.setBounds(formatLimitCheck, this, indent, y, 0, LayoutMetrics.ROW_HEIGHT);
            h = fm.stringWidth("\u9650\u5b9a\u5bf9\u9009\u5b9a\u7684\u6837\u5f0f\u8bbe\u7f6e\u683c\u5f0f");
            int hintHeight = LayoutMetrics.ROW_HEIGHT;
            int hintX = indent + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.CHECK_GAP;
            if (width - hintX < h) {
                hintHeight += h / (width - hintX) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.GAP;
            }
            EBeanUtilities.setBounds(formatLimitHint, this, hintX, y + UIConstants.DPIAdjust(3), width - hintX, hintHeight);
            y += hintHeight;
            EBeanUtilities.setBounds(formatSettingsButton, this, indent, y, 0, 0);
            y += LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;

            h = fm.stringWidth("2. \u7f16\u8f91\u9650\u5236");
            noteHeight = LayoutMetrics.LINE_HEIGHT;
            titleHeight = LayoutMetrics.LINE_HEIGHT;
            if (width - left - 3 < h) {
                titleHeight += h / (width - left - UIConstants.DPIAdjust(3)) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP);
                noteHeight = titleHeight + LayoutMetrics.GAP;
            }
            EBeanUtilities.setBounds(noteEditLimit, this, left, y, width - left, noteHeight);
            EBeanUtilities.setBounds(titleEdit, this, left, y, width, titleHeight);
            y += noteHeight;
            EBeanUtilities.setBounds(editLimitCheck, this, indent, y, 0, LayoutMetrics.ROW_HEIGHT);
            h = fm.stringWidth("\u4ec5\u5141\u8bb8\u5728\u6587\u6863\u4e2d\u8fdb\u884c\u6b64\u7c7b\u7f16\u8f91:");
            hintHeight = LayoutMetrics.ROW_HEIGHT;
            // The zero check guards against division by zero. The divisor subtracts GAP, so it can
            // still be zero when width - hintX equals GAP.
            if (width - hintX != 0 && width - hintX < h) {
                hintHeight += h / (width - hintX - LayoutMetrics.GAP) * LayoutMetrics.LINE_HEIGHT;
            }
            EBeanUtilities.setBounds(editLimitHint, this, hintX, y + UIConstants.DPIAdjust(3), width - hintX, hintHeight);
            y += hintHeight;
            EBeanUtilities.setBounds(modeCombo, this, indent, y, width - LayoutMetrics.INDENT, LayoutMetrics.COMBO_HEIGHT);

            // The exception list is only shown when editing is restricted and the mode is neither 0 nor 2.
            if (editLimitCheck.isSelected() && editMode != 0 && editMode != 2) {
                y += LayoutMetrics.COMBO_HEIGHT + 2 * LayoutMetrics.GAP;
                EBeanUtilities.setBounds(labelExcept, this, indent, y, 0, LayoutMetrics.LINE_HEIGHT);
                EBeanUtilities.setBounds(titleExcept, this, indent, y, width, LayoutMetrics.LINE_HEIGHT);
                y += LayoutMetrics.LINE_HEIGHT;
                h = fm.stringWidth("\u9009\u62e9\u90e8\u5206\u6587\u6863\u5185\u5bb9\uff0c\u5e76\u9009\u62e9\u53ef\u4ee5\u5bf9\u5176\u8fdb\u884c\u7f16\u8f91\u7684\u7528\u6237\u3002");
                int exceptHeight = LayoutMetrics.LINE_HEIGHT;
                if (width - indent < h) {
                    exceptHeight += h / (width - indent) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.GAP;
                }
                EBeanUtilities.setBounds(noteExcept, this, indent, y, width - indent, exceptHeight);
                y += exceptHeight;
                // "Group:" label and "Everyone" list
                EBeanUtilities.setBounds(labelEveryone, this, indent, y, width, 0);
                y += LayoutMetrics.LINE_HEIGHT;
                listEveryone.revalidate();
                EBeanUtilities.setBounds(scrollEveryone, this, indent, y, width, 3 * LayoutMetrics.ROW_HEIGHT);
                y += 3 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
                // "Individual users:" label and user list, only when there are users
                if (listUsers.groupCount > 0) {
                    EBeanUtilities.setBounds(labelSpecific, this, indent, y, 0, LayoutMetrics.LINE_HEIGHT);
                    y += LayoutMetrics.LINE_HEIGHT;
                    EBeanUtilities.setBounds(scrollUsers, this, indent, y, width, 5 * LayoutMetrics.ROW_HEIGHT);
                    y += 5 * LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
                }
                // "More users..." button
                EBeanUtilities.setBounds(btnMoreUsers, this, indent, y, 0, LayoutMetrics.LINE_HEIGHT);
                y += LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;
            } else {
                y += LayoutMetrics.COMBO_HEIGHT;
                // The section button needs a checked restriction, mode 2 and more than one
                // section.
                if (editLimitCheck.isSelected() && editMode == 2 && multiLevel) {
                    // "Select Section..." button
                    EBeanUtilities.setBounds(button, this, indent, y, 0, LayoutMetrics.LINE_HEIGHT);
                    y += LayoutMetrics.LINE_HEIGHT;
                    button.setVisible(editLimitCheck.isSelected());
                }
                y += 2 * LayoutMetrics.GAP;
            }

            h = fm.stringWidth("3. \u542f\u52a8\u5f3a\u5236\u4fdd\u62a4");
            noteHeight = LayoutMetrics.LINE_HEIGHT;
            titleHeight = LayoutMetrics.LINE_HEIGHT;
            if (width - left < h) {
                titleHeight += h / (width - left) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP);
                noteHeight = titleHeight + LayoutMetrics.GAP;
            }
            EBeanUtilities.setBounds(noteEnforce, this, left, y, width - left, noteHeight);
            EBeanUtilities.setBounds(titleEnforce, this, left, y, width - left, titleHeight);
            y += noteHeight;
            h = fm.stringWidth("\u60a8\u662f\u5426\u51c6\u5907\u5e94\u7528\u8fd9\u4e9b\u8bbe\u7f6e\uff1f(\u60a8\u53ef\u4ee5\u7a0d\u540e\u5c06\u5176\u5173\u95ed)");
            int confirmHeight = LayoutMetrics.LINE_HEIGHT;
            if (width - indent < h) {
                confirmHeight += h / (width - indent) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.LINE_HEIGHT;
            }
            EBeanUtilities.setBounds(noteConfirm, this, indent, y, width - indent, confirmHeight);
            EBeanUtilities.setBounds(btnEnforce, this, indent, y + confirmHeight, 0, LayoutMetrics.BUTTON_HEIGHT);
        } else {
            //>>>>>>>>>>> Stop protection >>>>>>>>>>>>>>>>>
            EBeanUtilities.setBounds(labelAccess, this, left, 0, 0, 0);
            EBeanUtilities.setBounds(titleFormat, this, left, 0, width, LayoutMetrics.LINE_HEIGHT);
            int y = LayoutMetrics.LINE_HEIGHT;
            int hintHeight = LayoutMetrics.LINE_HEIGHT;
            int h = fm.stringWidth("\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u4ee5\u9632\u6b62\u8bef\u7f16\u8f91\u3002");
            if (width - indent < h) {
                hintHeight += h / (width - indent) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.GAP;
            }
            EBeanUtilities.setBounds(noteStopHint, this, indent, y, width - indent, hintHeight);
            y += hintHeight;
            // Read-only with no edit mode shows the "allow" label, then the style hint and styles
            // button at fixed DPI-scaled offsets.
            if (readOnly && editMode == -1) {
                hintHeight = LayoutMetrics.LINE_HEIGHT;
                h = fm.stringWidth("\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u4ee5\u9632\u6b62\u8bef\u7f16\u8f91\u3002");
                if (width - indent < h) {
                    hintHeight += h / (width - indent) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.GAP;
                }
                EBeanUtilities.setBounds(labelAllow, this, indent, y, width - indent, hintHeight);
                EBeanUtilities.setBounds(noteRestoreFormat, this, indent, y + UIConstants.DPIAdjust(90), width - indent, hintHeight);
                EBeanUtilities.setBounds(btnSetupStyles, this, indent, y + UIConstants.DPIAdjust(110), width - indent, hintHeight);
            }

            if (editMode == 0) {
                int noteHeight = LayoutMetrics.LINE_HEIGHT;
                h = fm.stringWidth("\u53ef\u4ee5\u5728\u6b64\u533a\u57df\u4e2d\u7f16\u8f91\uff0c\u4f46\u6240\u6709\u66f4\u6539\u5c06\u4f5c\u4e3a\u4fee\u8ba2\u3002");
                if (width - indent < h) {
                    noteHeight += h / (width - indent) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.GAP;
                }
                EBeanUtilities.setBounds(noteAllow, this, indent, y, width - indent, noteHeight);
                if (readOnly) {
                    fm.stringWidth("\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u4ee5\u9632\u6b62\u8bef\u7f16\u8f91\u3002");
                    y += LayoutMetrics.BUTTON_HEIGHT + 2 * LayoutMetrics.GAP;
                    EBeanUtilities.setBounds(noteRestoreFormat, this, indent, y, width - indent, noteHeight);
                    y += LayoutMetrics.LINE_HEIGHT;
                    EBeanUtilities.setBounds(btnSetupStyles, this, indent, y, width - indent, noteHeight);
                }
            } else if (editMode != 2 && editMode != -1) {
                TextEditor dp = EditorHelper.getActiveEditor(context);
                boolean hasActiveSelectElement = false;
                if (dp != null) {
                    long curPos = dp.getCaret().getDot();
                    hasActiveSelectElement = EditorHelper.isInMarkerRange(dp.getModel(), curPos);
                }
                // The "view only" label is shown unless the caret sits in a locked position, or in
                // comment mode the caret is inside a marker range.
                if (!isDocumentProtected() && (editMode != 1 || !hasActiveSelectElement)) {
                    EBeanUtilities.setBounds(labelChangeAll, this, indent, y, 0, LayoutMetrics.LINE_HEIGHT);
                } else {
                    EBeanUtilities.setBounds(labelAllow, this, indent, y, 0, LayoutMetrics.LINE_HEIGHT);
                }
                if (readOnly && isDocumentProtected()) {
                    fm.stringWidth("\u6587\u6863\u53d7\u4fdd\u62a4\uff0c\u4ee5\u9632\u6b62\u8bef\u7f16\u8f91\u3002");
                    y += LayoutMetrics.BUTTON_HEIGHT + 2 * LayoutMetrics.GAP;
                    EBeanUtilities.setBounds(noteRestoreFormat, this, indent, y, width - indent, hintHeight);
                    y += LayoutMetrics.LINE_HEIGHT;
                    EBeanUtilities.setBounds(btnSetupStyles, this, indent, y, width - indent, hintHeight);
                }

                y += 2 * LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP;
                int buttonWidth = Math.max(fm.stringWidth("\u67e5\u627e\u4e0b\u4e00\u4e2a\u53ef\u7f16\u8f91\u7684\u533a\u57df"),
                        fm.stringWidth("\u663e\u793a\u53ef\u7f16\u8f91\u7684\u6240\u6709\u533a\u57df")) + 2 * LayoutMetrics.INDENT;
                EBeanUtilities.setBounds(btnFindNext, this, indent, y, 0, LayoutMetrics.BUTTON_HEIGHT);
                y += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_GAP;
                EBeanUtilities.setBounds(btnShowAll, this, indent, y, 0, LayoutMetrics.BUTTON_HEIGHT);
                y += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP;
                EBeanUtilities.setBounds(checkShowMark, this, indent, y, 0, LayoutMetrics.ROW_HEIGHT);
                y += LayoutMetrics.ROW_HEIGHT + 2 * LayoutMetrics.GAP;
            } else if (editMode == 2) {
                int noteHeight = LayoutMetrics.LINE_HEIGHT;
                h = fm.stringWidth("\u53d7\u5230\u4fdd\u62a4\u7684\u8282\u4e0d\u5141\u8bb8\u8fdb\u884c\u7f16\u8f91\u64cd\u4f5c");
                if (width - indent < h) {
                    noteHeight += h / (width - indent) * (LayoutMetrics.LINE_HEIGHT - LayoutMetrics.GAP) + LayoutMetrics.GAP;
                }
                y += noteHeight;
                EBeanUtilities.setBounds(labelAllow, this, indent, y, width - indent, noteHeight);
            }
            // "Stop Protection" button, kept at the bottom of the panel when there is room
            int stopWidth = fm.stringWidth("\u505c\u6b62\u4fdd\u62a4") + LayoutMetrics.INDENT + UIConstants.DPIAdjust(2);
            // The stop button is anchored one button height above the panel's bottom. When the
            // content reaches past that point, it is placed after the content instead.
            int bottom = y + LayoutMetrics.BUTTON_HEIGHT;
            int limit = getHeight() - LayoutMetrics.BUTTON_HEIGHT;
            if (bottom < limit) {
                EBeanUtilities.setBounds(btnStop, this, indent, limit - LayoutMetrics.BUTTON_HEIGHT - 1 * LayoutMetrics.BUTTON_GAP, 0, LayoutMetrics.BUTTON_HEIGHT);
            } else {
                EBeanUtilities.setBounds(btnStop, this, indent, bottom - LayoutMetrics.BUTTON_HEIGHT - 1 * LayoutMetrics.BUTTON_GAP, 0, LayoutMetrics.BUTTON_HEIGHT);
            }
        }
    }

    public boolean isDocumentProtected() {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (dp == null)
            return false;
        else if (dp.getCaret() != null)
            return SelectionUtil.isPositionLocked(dp, dp.getSelectionStart());
        else
            return false;
    }

    /**
     * Returns the component itself as the cell renderer; no decoration is added.
     */
    @Override
    public Component getCellRenderer(Component c, Object o, int column, boolean rowSelected, boolean colSelected) {
        return (Component) o;
    }

    /**
     * Returns the entry's user name as tooltip text for a
     * {@link LockRangeCheckBox}; returns {@code null} for other objects.
     */
    @Override
    public Object getCellToolTip(Component c, Object x, int modifiers) {
        Object info = null;
        if (x instanceof LockRangeCheckBox) {
            LockRangeCheckBox bt = (LockRangeCheckBox) x;
            info = bt.getUserName();
        }
        return info;
    }

    /**
     * Returns the context menu items for user entries: find the next region of
     * this user, show all regions of this user, and remove all rights of this user.
     */
    @Override
    public Component[] getPopupMenus(Component c, Object info, int obj) {
        menuNext = EMenuItem.create("\u67e5\u627e\u6b64\u7528\u6237\u53ef\u4ee5\u7f16\u8f91\u7684\u4e0b\u4e00\u4e2a\u533a\u57df(F)", 'F', 1, this);
        menuSet = EMenuItem.create("\u663e\u793a\u6b64\u7528\u6237\u53ef\u4ee5\u7f16\u8f91\u7684\u5168\u90e8\u533a\u57df(S)", 'S', 2, this);
        menuDelete = EMenuItem.create("\u5220\u9664\u6b64\u7528\u6237\u7684\u6240\u6709\u7f16\u8f91\u6743\u9650(R)", 'R', 3, this);
        Component[] mi = {menuNext, menuSet, menuDelete};
        return mi;
    }

    /** Always returns {@code true}; every cell in the protection panel has a context menu. */
    @Override
    public boolean hasPopupMenu(Component c, Object info, int obj) {
        return true;
    }

    /** Returns {@code null}. */
    @Override
    public Object checkInfo(int code, Object o) {
        return null;
    }

    /** Returns this panel as the JComponent. */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Returns the minimum height required by this panel: the Y position of the
     * "Stop Protection" button (stop-protection mode) or of the enforce button
     * (setup mode) plus a button height.
     *
     * @param width the available width in pixels
     * @return the minimum height in pixels
     */
    @Override
    public int getMinHeight(int width) {
        int bottom;
        if (docProtected || readOnly) {
            bottom = btnStop.getY();
        } else {
            bottom = btnEnforce.getY();
        }
        // Before the first layout the button sits at y 0. A fixed estimate of five text rows and
        // three check rows is used instead.
        if (bottom == 0) {
            bottom = 5 * (LayoutMetrics.LINE_HEIGHT + LayoutMetrics.GAP) +
                    3 * (LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP);
        }
        return bottom + LayoutMetrics.BUTTON_HEIGHT;
    }

    /**
     * Called when this panel becomes visible in the task panel list.
     */
    @Override
    public void hasBeenAdded() {
        if (context.ready) {
            context.getCommandCenter().setCommandState(170, true);
        }
    }

    /**
     * Called when this panel is about to be removed from the task panel list.
     * Releases all UI control references.
     */
    @Override
    public void willBeRemoved() {
        releaseControls();
        context.getCommandCenter().setCommandState(170, false);
    }

    //>>>>>>>>>>>>>> Action Listener >>>>>>>>>>>>>>>

    /**
     * Handles button actions and context menu actions of the panel.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == formatSettingsButton) {
            new AnimationListCell(context, this);
        }
        if (obj == btnSetupStyles) {
            EditorHelper.getTextService().resetEditorState(context, "\u6709\u6548\u6837\u5f0f");
            context.panelHost.setPanelState(256, true);
        }
        if (obj == btnMoreUsers) {
            new CustomBarActionListener(context, this);
            this.doLayout();
        } else if (obj == button) {
            new SectionProtectDialog(context, this, ds);
        } else if (obj == btnEnforce) {
            new PasswordDialog(context, this);
        } else if (obj == btnStop) {
            this.disableProtection();
        } else if (obj == btnFindNext) {
            TextEditor dp = EditorHelper.getActiveEditor(context);
            // Without an active editor, the search is for the fixed "everyone" name.
            openUserDialog(dp != null ? dp.getModel().getLayoutHolder().getDocument().getApplication().getUser().getTextContentName() : "\u6bcf\u4e2a\u4eba");
        } else if (obj == btnShowAll) {
            LockedTextHelper.showSectionDialog(context);
        } else if (obj == menuNext) {
            Container invoker = menuNext.getParent();
            if (invoker instanceof EPopupMenu) {
                Component parent = ((EPopupMenu) invoker).getInvoker();
                if (parent instanceof EButtonMenu) {
                    parent = ((EButtonMenu) parent).getInvoker();
                    // The menu item's parent chain is popup menu → button menu → list. The list's
                    // current item is the target.
                    LockRangeCheckBox bt = ((LockRangeList) parent).getCurrentItem();
                    if (bt != null) {
                        openUserDialog(bt.userName);
                    }
                }
            }
        } else if (obj == menuDelete) {
            Container invoker = menuDelete.getParent();
            if (invoker instanceof EPopupMenu) {
                Component parent = ((EPopupMenu) invoker).getInvoker();
                LockRangeCheckBox bt;
                // A popup opened directly on an entry uses the "listAll" lock. Opened from the
                // list, the fixed "everyone" name uses the "anyone" lock and any other name the
                // "single user" lock.
                if (parent instanceof LockRangeCheckBox) {
                    bt = (LockRangeCheckBox) parent;
                    bt.applyLock("listAll");
                    bt.setSelected(false);
                } else if (parent instanceof EButtonMenu) {
                    parent = ((EButtonMenu) parent).getInvoker();
                    bt = ((LockRangeList) parent).getCurrentItem();
                    if (bt != null) {
                        if (bt.userName.equals("\u6bcf\u4e2a\u4eba")) {
                            bt.applyLock("anyoneUserAll");
                        } else {
                            bt.applyLock("singleUserAll");
                        }
                        bt.setSelected(false);
                    }
                }
            }

        } else if (obj == menuSet) {
            Container invoker = menuSet.getParent();
            if (invoker instanceof EPopupMenu) {
                Component parent = ((EPopupMenu) invoker).getInvoker();
                if (parent instanceof EButtonMenu) {
                    parent = ((EButtonMenu) parent).getInvoker();
                    LockRangeCheckBox bt = ((LockRangeList) parent).getCurrentItem();
                    if (bt != null) {
                        String user = bt.userName;
                        LockedTextHelper.showUserInfo(context, user);
                    }
                }
            }
        }
    }

    /**
     * Finds the next region that the given user may edit in the active editor.
     *
     * @param user the user name to search for
     */
    private void openUserDialog(String user) {
        if (userDialog == null) {
            userDialog = new TextSearchEngine(context);
        }
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (dp == null) {
            return;
        }
        userDialog.setEditor(dp);
        userDialog.findNext(user);
        dp.requestFocus();
    }

    //>>>>>>>>>>>>>> Change Listener >>>>>>>>>>>>>>>

    /** Change events are not handled. */
    @Override
    public void stateChanged(ChangeEvent evt) {
    }

    //>>>>>>>>>>>>>> Item Listener >>>>>>>>>>>>>>>

    /**
     * Handles checkbox and combo-box state changes.
     * <ul>
     *   <li>modeCombo: updates editMode and applies the protection type if editing is restricted.</li>
     *   <li>formatLimitCheck: updates the formatting restriction flag.</li>
     *   <li>editLimitCheck: enables/disables the mode combo, exception list and
     *       enforce button, and applies or clears the protection type.</li>
     *   <li>checkShowMark: toggles highlighting of the editable regions.</li>
     * </ul>
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        Object obj = evt.getSource();
        if (obj == modeCombo) {
            int oI = editMode == -1 ? 3 : editMode;
            // Map the combo's display string to the internal edit-mode index
            String mName = modeCombo.getSelectedItem().toString();
            // While editMode is -1 the combo's text is not matched, and setEditMode keeps -1. A
            // mode is taken from the combo only after the edit-restriction checkbox has set
            // editMode to 3.
            if (editMode != -1) {
                for (int i = 0; i < modeNames.length; ++i) {
                    if (mName.equals(modeNames[i])) {
                        setEditMode(i);
                        if (restrictionOn) {
                            applyProtectionType(restrictionOn);
                        }
                        break;
                    }
                }
            } else {
                setEditMode(editMode);
                if (restrictionOn) {
                    applyProtectionType(restrictionOn);
                }
            }
            // Modes 0 and 2 hide the exception list while 1 and 3 show it. A relayout is needed
            // only when the old or new mode is 0 or 2.
            if (oI != editMode) {
                // Only relayout when the mode crosses the show/hide boundary of the exception list
                if (oI == 0 || editMode == 0 || oI == 2 || editMode == 2) {
                    setExtrasVisible(editLimitCheck.isSelected() && editMode != 0 && editMode != 2);
                    // The section button is visible only with the restriction on, mode 2, and more
                    // than one section.
                    button.setVisible(restrictionOn && editMode == 2 && multiLevel);
                    doLayout();
                    repaint();
                }
            }
        } else if (obj == formatLimitCheck) {
            formatLimited = formatLimitCheck.isSelected();
            restrictionOn = editLimitCheck.isSelected();
            applyEditFlag(formatLimited);
            btnEnforce.setEnabled(formatLimited || restrictionOn);
            doLayout();
            repaint();
        } else if (obj == editLimitCheck) {
            restrictionOn = editLimitCheck.isSelected();
            // Turning the checkbox on from the unrestricted state starts in mode 3, which matches
            // the combo index shown for -1.
            editMode = editMode == -1 ? 3 : editMode;
            formatLimited = formatLimitCheck.isSelected();
            setExtrasVisible(restrictionOn && editMode != 0 && editMode != 2);
            button.setVisible(restrictionOn && editMode == 2 && multiLevel);
            btnEnforce.setEnabled(restrictionOn || formatLimited);
            modeCombo.setEnabled(restrictionOn);
            // Writes the type for the current mode, or 0 when unchecked. editMode is then read
            // back, so unchecking returns it to -1.
            applyProtectionType(restrictionOn);
            // Read back the protection type to derive the display mode
            TextEditor dp = EditorHelper.getActiveEditor(context);
            editMode = mapProtectionMode(dp != null ? EditorHelper.getCellAlignment(dp.getModel()) : 0);
            doLayout();
            repaint();
        } else if (obj == checkShowMark) {
            // highlightDefault is static, so the choice carries over to every panel instance and
            // to later rebuilds.
            highlightDefault = checkShowMark.isSelected();
            if (highlightDefault) {
                TextEditor dp = EditorHelper.getActiveEditor(context);
                // Turning highlighting on clears the document's stored highlight flag.
                LockedTextHelper.writeHighlightFlag(dp != null ? dp.getModel() : null, false);
            }
            // The editor is repainted only when there are region marks to show.
            if (regions != null && regions.size() > 0) {
                EditorHelper.getActiveEditor(context).repaint();
            }
        }
    }

    /**
     * Stores the protection type of the current edit mode in the document.
     *
     * @param protectWhenEnabling if {@code true}, store the protection type for the
     *                            current mode; if {@code false}, clear it (value 0)
     */
    private void applyProtectionType(boolean protectWhenEnabling) {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        // Returns without writing when the editor's access check fails. Successful writes are
        // followed by updateAccess.
        if (dp != null && !dp.getActionHandler().checkEditable(dp, 1023))
            return;
        int mode = 0;
        if (protectWhenEnabling) {
            // Map the internal edit-mode index to the stored protection type
            switch (editMode) {
                case 0:
                    mode = 1;
                    break;
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 3;
                    break;
                case 3:
                    mode = 6;
                    break;
                default:
                    mode = 0;
                    break;
            }
        }
        if (dp != null) {
            EditorHelper.applyCellStyle(dp.getModel(), mode);
            dp.getActionHandler().updateView(dp, 15);
        }
    }

    /**
     * Sets flag 'A' on the active view's document.
     *
     * @param flag the new flag value
     */
    private void applyFormFlag(boolean flag) {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (dp != null && !dp.getActionHandler().checkEditable(dp, 1023))
            return;
        // dp is dereferenced after the check, so this requires an active editor.
        EditorHelper.setCellFlagA(dp.getModel(), flag);
        dp.getActionHandler().updateView(dp, 15);
    }

    /**
     * Sets flag 'B' (formatting restriction) on the active view's document.
     *
     * @param flag the new flag value
     */
    private void applyEditFlag(boolean flag) {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (dp != null && !dp.getActionHandler().checkEditable(dp, 1023))
            return;
        EditorHelper.setCellFlagB(dp.getModel(), flag);
        dp.getActionHandler().updateView(dp, 15);
    }

    // UserInputCallback
    //------------------

    /**
     * Enforces the protection selected by the current {@link #editMode}, then
     * releases all controls and rebuilds the panel.
     *
     * @param password the password entered by the user
     */
    @Override
    public void enforceProtection(String password) {
        DocumentHandle docPanel = EditorHelper.getDocumentPanel(context);
        if (docPanel == null) return;
        TextEditor dp = docPanel.getCurrentEditor();
        DocumentViewUtils.notifyEdit(dp);
        // Apply the edit restriction based on the selected mode
        switch (editMode) {
            case 0: // revisions
                if (!dp.getActionHandler().checkEditable(dp, 1023))
                    return;
                LockedTextHelper.applyRestriction(dp, 1, password, null, null);
                dp.getActionHandler().updateView(dp, 15);
                if (SelectionUtil.isInputAllowed(dp))
                    ActionLogger.logAction(dp, 1, password, null);
                setDocProtected(true);
                applyProtectionType(true);
                break;
            case 1: // comments
                if (!dp.getActionHandler().checkEditable(dp, 1023))
                    return;
                LockedTextHelper.applyRestriction(dp, 2, password, null, null);
                dp.getActionHandler().updateView(dp, 15);
                if (SelectionUtil.isInputAllowed(dp))
                    ActionLogger.logAction(dp, 2, password, null);
                setDocProtected(true);
                applyProtectionType(true);
                break;
            case 2: // filling in forms, with the selected sections
                if (!dp.getActionHandler().checkEditable(dp, 1023))
                    return;
                // Uses the flags taken over in setState when present; otherwise the flags built by
                // loadRegionState are used.
                LockedTextHelper.applyRestriction(dp, 3, password, flags == null ? (boolean[]) ds.get(1) : flags, null);
                dp.getActionHandler().updateView(dp, 15);
                if (SelectionUtil.isInputAllowed(dp))
                    ActionLogger.logAction(dp, 3, password, null);
                setDocProtected(true);
                applyProtectionType(true);
                break;
            case 3: // no changes (read-only)
                if (!dp.getActionHandler().checkEditable(dp, 1023))
                    return;
                LockedTextHelper.applyRestriction(dp, 6, password, null, null);
                dp.getActionHandler().updateView(dp, 15);
                if (SelectionUtil.isInputAllowed(dp))
                    ActionLogger.logAction(dp, 6, password, null);
                setDocProtected(true);
                applyProtectionType(true);
                break;
            default:
                applyProtectionType(false);
                break;
        }
        // The formatting restriction is applied after the edit restriction. It stores the regions
        // with the same password and flags.
        if (formatLimited) {
            setReadOnly(true);
            applyFormFlag(readOnly);
            LockedTextHelper.storeRegions(dp, password, flags, readOnly);
            StylePanel.refreshLater(context);
            context.getCommandCenter().postCommand(153, -3, 100, null);
        }
        // Release all resources and rebuild the panel in stop-protection mode
        releaseControls();
        rebuildPanel();
        doLayout();
        repaint();
    }


    /**
     * Stops the protection. If access is granted and no protection remains
     * afterwards, clears the protection flags and rebuilds the panel in setup mode.
     */
    @Override
    public void disableProtection() {
        TextEditor td = EditorHelper.getActiveEditor(context);
        if (td == null) {
            return;
        }
        if (!td.getActionHandler().checkEditable(td, 1022)) {
            return;
        }
        ((DocumentMenuHandler) context.getMenuManager().getMethods(5)).showInsertDialog(0);
        td.getActionHandler().updateView(td, 15);
        highlightDefault = checkShowMark.isSelected();
        {
            // Protection counts as gone only when no stored type remains and the cell flag is off.
            // Otherwise the panel stays in stop-protection mode unchanged.
            int type = EditorHelper.getCellAlignment(td.getModel());
            if (type != 0 || EditorHelper.isCellEnabled(td.getModel())) {
                return;
            }
        }
        {
            setDocProtected(false);
            setReadOnly(false);
            applyFormFlag(false);
            // Captured before releaseControls and loadState, which reset restrictionOn from the
            // document. The value is re-applied to the checkbox below.
            boolean isEdit = this.restrictionOn;
            if (formatLimited) {
                context.getCommandCenter().postCommand(153, -3, 100, null);
            }
            releaseControls();
            loadState();
            rebuildPanel();
            applyRegions();
            // Index -1, meaning no restriction, is shown as the last entry, 3.
            modeCombo.setSelectedIndex(editMode == -1 ? 3 : editMode);
            if (scrollUsers != null) {
                listUsers.revalidate();
            }
            editLimitCheck.setSelected(isEdit);
            doLayout();
            repaint();
        }
    }

    public boolean isHighlightEnabled() {
        return highlightDefault;
    }

    /**
     * Returns the existing entry after updating its range. A new entry starts unselected with the
     * given color index. Returns null for a null list.
     */
    private LockRangeCheckBox getOrAddUser(LockRangeList list, String name, int start, int end, int siteId) {
        LockRangeCheckBox b;
        if (list == null)
            return null;
        b = list.findByText(name);
        if (b == null) {
            b = new LockRangeCheckBox(this, name, false, siteId);
            list.addGroup(null, 1, new LockRangeCheckBox[]{b}, null);
        } else {
            b.onPositionChanged(start, end);
        }
        return b;
    }

    // UserInputCallback
    //------------------
    /**
     * Adds new users from a semicolon-separated names string.
     * Skips names already in the list, appends the new entries to userResources,
     * sorts them by user name and updates the user list.
     *
     * @param names semicolon-separated user names
     */
    @Override
    public void addUsers(String names) {
        LockRangeCheckBox bt, total[];
        String[] aNames;
        aNames = splitNewUsers(names);
        // A names string with no tokens leaves the list unchanged.
        if (aNames == null)
            return;
        // New entries take color indices continuing after the current item count. For example,
        // with 2 existing users the new ones get 2, 3 and so on.
        int oldLen = listUsers.getItemCount();
        int length = aNames.length;
        total = new LockRangeCheckBox[oldLen + length];
        LockRangeCheckBox[] news = new LockRangeCheckBox[length];
        for (int i = 0; i < length; i++) {
            bt = new LockRangeCheckBox(this, aNames[i].toString(), false,
                    LockedTextHelper.colorIndex(oldLen + i));
            news[i] = total[oldLen + i] = bt;
        }
        // With an empty list, only the new entries become the users array.
        if (oldLen == 0 || userResources == null)
            userResources = news;
        else {
            System.arraycopy(userResources, 0, total, 0, oldLen);
            userResources = total;
        }
        // sort
        userResources = sortUsers(userResources, 0, userResources.length - 1);

        // Group 0 is replaced with the whole sorted array. Every new entry starts unselected.
        listUsers.modifyGroup(0, null, userResources.length, userResources, null);
    }

    /**
     * Sorts user entries by user name with a recursive quicksort.
     *
     * @param names the array to sort
     * @param low   the starting index of the range to sort
     * @param high  the ending index of the range to sort
     * @return the same array reference, sorted in-place
     */
    private LockRangeCheckBox[] sortUsers(LockRangeCheckBox[] names, int low, int high) {
        int lo = low;
        int hi = high;
        if (lo >= hi) {
            return names;
        }

        // Hoare-style quicksort on the pivot's value, not its index, ordered by String.compareTo
        // on the user name. The comparison is case-sensitive, so "Bob" sorts before "alice". Each
        // call recurses on both sides, so depth can grow with the array length.
        LockRangeCheckBox mid = names[(lo + hi) / 2];
        while (true) {
            while (names[lo].getUserName().compareTo(mid.getUserName()) < 0) ++lo;
            while (names[hi].getUserName().compareTo(mid.getUserName()) > 0) --hi;
            if (lo <= hi) {
                LockRangeCheckBox swap = names[lo];
                names[lo++] = names[hi];
                names[hi--] = swap;
            }
            if (lo > hi) {
                // After partitioning, low..hi and lo..high do not overlap. Each half is sorted in
                // place and the same array reference is returned.
                return sortUsers(sortUsers(names, low, hi), lo, high);
            }
        }
    }

    /**
     * Splits a semicolon-separated names string into a String array,
     * leaving out names that are already in the user list.
     *
     * @param names semicolon-separated user names
     * @return the new names; {@code null} if the input holds no names
     */
    private String[] splitNewUsers(String names) {
        String[] strs = null;
        ArrayList strV = splitTokens(names, ";");
        int count = strV.size();
        if (count > 0) {
            LockRangeCheckBox[] old = listUsers.getAllItems();
            if (old != null) {
                int len = old.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Names already in the list are removed. Only one copy is removed per
                        // existing name, so a name given twice in the input stays once.
                        if (strV.contains(old[i].getUserName()))
                            strV.remove(old[i].getUserName());
                    }
                }
            }
            strs = new String[strV.size()];
            strs = (String[]) strV.toArray(strs);
        }
        return strs;
    }


    /** Sets the selected state of the formatting restriction checkbox. */
    @Override
    public void setEditLimited(boolean x) {
        formatLimitCheck.setSelected(x);
    }

    /**
     * Splits a string by a delimiter and returns the tokens as a list.
     * Tokens are trimmed.
     *
     * @param names the string to split
     * @param sep   the delimiter string to split on
     * @return the list of tokens
     */
    private ArrayList splitTokens(String names, String sep) {
        ArrayList strV = new ArrayList();
        String copy = names;
        String value;
        int index = copy.indexOf(sep);
        if (index == -1 && copy.length() > 0) {
            copy = copy.trim();
            if (copy.length() > 0)
                strV.add(copy);
        }

        // Splits on sep and trims each token; empty pieces before a separator are skipped. For
        // example "a; b;c" gives [a, b, c], and "a;" gives [a] because the loop stops when the
        // separator is the last character. A string with no separator gives one trimmed token, or
        // none if it is blank.
        while (index != -1) {
            value = copy.substring(0, index);
            if (value.length() > 0)
                strV.add(value.trim());
            if (index + 1 >= copy.length())
                break;

            copy = copy.substring(index + 1);
            index = copy.indexOf(sep);
            if (index == -1 && copy.length() > 0) {
                copy = copy.trim();
                strV.add(copy);
                // With no separator left, the trimmed remainder is added. index is now -1, so the
                // while condition ends the loop.
                continue;
            }
        }
        return strV;
    }


    /**
     * Finds the index of the "everyone" list entry whose comma-separated names
     * contain all of the given names.
     *
     * @param names comma-separated user names
     * @param start unused
     * @param end   unused
     * @return the index of the matching entry; -1 when the list has at most one
     * entry, -2 when no entry matches
     */
    final int findUserIndex(String names, long start, long end) {
        LockRangeCheckBox[] bs = listEveryone.getAllItems();
        int idx = -1;
        // Returns -1 when the list is empty or holds only one entry. Returns -2 when there are
        // entries but none matches, and otherwise the first matching index.
        int count = (bs != null ? bs.length : -1);
        if (bs == null || count <= 1)
            return idx;
        else {
            idx = -1;
        }
        boolean match;
        for (int i = 0; i < count; i++) {
            match = matchesAllUsers(bs[i].getUserName(), names);
            if (match)
                return i;
            else {
                idx = -2;
            }
        }
        return idx;
    }

    /**
     * Checks whether every name of a comma-separated target string is contained
     * in a comma-separated source string.
     *
     * @param source the source string containing comma-separated names
     * @param target the target string containing comma-separated names
     * @return {@code true} if both hold names and every name in target is found in source
     */
    private boolean matchesAllUsers(String source, String target) {
        String sep = ",";
        ArrayList src = splitTokens(source, sep);
        ArrayList tar = splitTokens(target, sep);
        int count1 = src.size();
        int count2 = tar.size();
        boolean result = false;
        // True only if both sides have names and every target name appears in source. For example,
        // source "a,b,c" with target "b,a" is true, and with target "b,d" it is false.
        if (count1 > 0 && count2 > 0) {
            for (int i = 0; i < count2; i++) {
                if (src.contains(tar.get(i)))
                    result = true;
                else
                    return false;
            }
        }
        return result;
    }


    /**
     * Cuts the first "everyone" list entry whose user name contains the given
     * text after its start at that text, dropping a trailing comma.
     *
     * @param names the text to cut at
     */
    public void stripSuffix(String names) {
        String value, result = "";

        LockRangeCheckBox[] bs = listEveryone.getAllItems();
        if (bs != null) {
            value = names;
        } else
            return;
        int count = bs.length;

        int index = -1;
        LockRangeCheckBox bt = null;
        int pos;
        for (int i = 0; i < count; i++) {
            bt = bs[i];
            if (bt != null) {
                result = bt.getUserName();
                pos = result.indexOf(value);
                // The match must start after position 0. The text before it, minus one trailing
                // comma, becomes the new name. For example, "a,b" cut at "b" gives "a".
                if (pos > 0) {
                    result = result.substring(0, pos);
                    if (result.endsWith(","))
                        result = result.substring(0, result.length() - 1);
                    bt.setUserName(result);
                    break;
                }
            }
        }
        if (index > -1)
            setUserAt(bt, index);
        listEveryone.repaint();
    }

    /**
     * Adds a new entry at the end of the "everyone" list.
     *
     * @param user the user name to add
     * @return the new {@link LockRangeCheckBox} entry
     */
    public LockRangeCheckBox addUserEntry(String user) {
        int oldL = listEveryone.getItemCount();
        int usersL = 1;
        LockRangeCheckBox[] users, ts = new LockRangeCheckBox[usersL];
        users = new LockRangeCheckBox[oldL + usersL];
        ts[0] = new LockRangeCheckBox(this, user, false,
                LockedTextHelper.colorIndex(users.length));
        if (oldL == 0) {
            everyoneResources = ts;
        } else if (everyoneResources != null) {
            System.arraycopy(everyoneResources, 0, users, 0, oldL);
            users[oldL] = ts[0];
            everyoneResources = users;
        }
        listEveryone.modifyGroup(0, null, users.length, users, null);

        return ts[0];
    }

    /**
     * Replaces the "everyone" list entry at the given index.
     *
     * @param ts      the new {@link LockRangeCheckBox} entry
     * @param userPos the index at which to place the new entry
     */
    public void setUserAt(LockRangeCheckBox ts, int userPos) {
        int oldL = listEveryone.getItemCount();
        LockRangeCheckBox[] users = new LockRangeCheckBox[oldL];
        // userPos must be below the current item count; the everyone array is copied and one slot
        // replaced.
        System.arraycopy(everyoneResources, 0, users, 0, oldL);
        users[userPos] = ts;
        listEveryone.modifyGroup(0, null, users.length, users, null);
        everyoneResources = users;
    }

    /**
     * Sets the selected state of entries in the "specific users" list whose
     * user names appear in the given text.
     *
     * @param selected      whether to select (true) or deselect (false) matching entries
     * @param selectedNames the text containing the user names to match
     */
    public void selectUsersIn(boolean selected, String selectedNames) {
        LockRangeCheckBox[] bs = listUsers.getAllItems();
        if (bs != null) {
            int count = bs.length;
            LockRangeCheckBox bt;
            for (int i = 0; i < count; i++) {
                bt = bs[i];
                if (bt == null)
                    continue;
                // Matching is by substring of the whole text, not whole names. Matching entries
                // have applyLock(null) called before their selection is set.
                if (selectedNames.indexOf(bt.getUserName()) >= 0) {
                    bt.applyLock(null);
                    bt.setSelected(selected);
                }
            }
        }
        listUsers.repaint();
    }

    /**
     * Sets the document protection flag.
     *
     * @param flag the new docProtected value
     */
    private void setDocProtected(boolean flag) {
        docProtected = flag;
    }

    /**
     * Sets the current edit mode (0=revisions, 1=comments, 2=filling in forms,
     * 3=read-only, -1=no restriction).
     *
     * @param flag the new edit mode index
     */
    private void setEditMode(int flag) {
        this.editMode = flag;
    }

    /**
     * Sets the read-only flag.
     *
     * @param flag the new readOnly value
     */
    private void setReadOnly(boolean flag) {
        readOnly = flag;
    }

    /**
     * Synchronises the user lists with the region marks and the current selection.
     *
     * @param dp             the active editor
     * @param refreshRegions if {@code true}, reload the region mark list first
     */
    public void refreshFromDocument(TextEditor dp, boolean refreshRegions) {
        if (refreshRegions) {
            if (dp == null) {
                return;
            }
            regions = ((MarkManager) dp.getModel().getMainParagraph(0)).getMarkListOfType(7);
        }
        if (restrictionOn) {
            // regionCount is -1 when there is no region list, so a change from "no list" to "empty
            // list" still counts as different and triggers applyRegions.
            int size = regions != null ? regions.size() : -1;
            if (regionCount != size)
                applyRegions();
            long[] ranges = getSelectedRange();
            applySelection(dp, listUsers, ranges);
            applySelectionToList(dp, listEveryone, ranges);
        }
        // Recorded after the possible applyRegions call, so the next refresh compares against the
        // list as it is now.
        regionCount = regions != null ? regions.size() : -1;
    }

    /**
     * Returns the entries of the "everyone" list (type 0) or of the
     * specific users list (any other type).
     *
     * @param type 0 for the "everyone" list
     * @return the array of entries, or {@code null} if the list is not initialized
     */
    public LockRangeCheckBox[] getUsers(int type) {
        if (type == 0 && listEveryone != null) {
            return listEveryone.getAllItems();
        } else if (listUsers != null) {
            return listUsers.getAllItems();
        } else
            return null;
    }

    /**
     * Returns the first entry of the "everyone" list (type 0), or the entry at
     * the given index of the specific users list.
     *
     * @param type  0 for the "everyone" list
     * @param index the index to retrieve (used only for the specific users list)
     * @return the requested entry, or {@code null} if the list is not initialized
     */
    public LockRangeCheckBox getUserAt(int type, int index) {
        if (type == 0 && listEveryone != null) {
            return listEveryone.getFirstItem();
        } else if (listUsers != null) {
            return listUsers.getItem(index);
        } else
            return null;
    }

    /**
     * Selects the entries of the given list whose users have protected ranges
     * covering the current selection.
     *
     * @param dp     the active editor
     * @param bl     the list of user entries to update
     * @param ranges the selected range pairs (from and to for each range)
     */
    private void applySelection(TextEditor dp, LockRangeList bl,
                                long[] ranges) {
        if (bl == null || bl.groupCount == 0) {
            return;
        }
        LockRangeCheckBox[] bs = bl.getAllItems();
        if (bs == null || bs.length == 0)
            return;
        int count = bs.length;
        for (int i = 0; i < count; i++) {
            if (bs[i] != null) {
                bs[i].setSelected(isUserInRanges(dp, bs[i].getUserName(), ranges));
            }
        }
        bl.repaint();
    }

    /**
     * Selects the entries of the given list whose users have protected ranges
     * covering the current selection.
     *
     * @param dp     the active editor
     * @param bl     the list of user entries to update
     * @param ranges the selected range pairs
     */
    private void applySelectionToList(TextEditor dp, LockRangeList bl,
                                      long[] ranges) {
        if (bl == null || bl.groupCount == 0) {
            return;
        }
        LockRangeCheckBox[] bs = bl.getAllItems();
        if (bs == null || bs.length == 0)
            return;
        int count = bs.length;
        for (int i = 0; i < count; i++) {
            if (bs[i] != null) {
                bs[i].setSelected(isUserInRanges(dp, bs[i].getUserName(), ranges));
            }
        }
        bl.repaint();
    }
    /**
     * Determines whether every selected range lies within a protected range of
     * the given user. A range ending at the end of a mark range also counts as inside.
     *
     * @param dp     the active editor
     * @param user   the user whose mark ranges to test
     * @param ranges the selected range pairs to test against
     * @return {@code true} if every selected range lies within a protected range
     * belonging to the given user
     */
    final boolean isUserInRanges(TextEditor dp, String user, long[] ranges) {
        if (ranges == null || dp == null)
            return false;
        DocumentModel doc = dp.getModel();
        boolean isIn = true;
        int count = ranges.length;
        int regionCount = regions != null ? regions.size() : 0;

        long from1 = 0;
        long to1 = 0;
        long curpos = 0;
        long nodeEnd = 0;
        String userName = "";
        // pos is taken from the first range before ranges[0] may be overwritten below. isSelected2
        // compares against this original value.
        long pos = doc.getPosition(ranges[0]);

        int userEnd = -1;
        ISolidObject obj = SelectionUtil.getCurrentObject(dp);
        // When the caret is inside an object with text content, the first pair is replaced by that
        // content's range. The end is made inclusive with -1. This writes into the caller's array.
        if (obj != null) {
            SolidContentInterface content = obj.getDataByPointer();
            if (content instanceof TextContent) {
                ranges[0] = ((TextContent) content).getStartOffset();
                ranges[1] = ((TextContent) content).getEndOffset() - 1;
            }
        }
        // ranges holds [from, to] pairs. Every pair must lie inside some region whose owner equals
        // user, and a single pair with no matching region makes the result false. ranges must have
        // at least two entries because ranges[0] is read before this loop.
        for (int i = 0; i < count; i += 2) {
            boolean isEqual = false;
            from1 = ranges[i];

            to1 = ranges[i + 1];
            for (int j = 0; j < regionCount; j++) {
                curpos = ((ShapeElement) regions.get(j)).readStart(doc);
                nodeEnd = ((ShapeElement) regions.get(j)).readEnd(doc);

                boolean isSelected1 = from1 >= curpos && to1 <= nodeEnd;
                // Accepts a selection that starts inside the region and ends one past the region's
                // end. In that case the region ends at pos - 1 and the selection's end equals pos.
                boolean isSelected2 = from1 >= curpos && nodeEnd == pos - 1
                        && pos == to1;
                if (isSelected1 || isSelected2) {
                    userName = ((ShapeElement) regions.get(j)).getName();

                    // Region text has the form "user^..."; only the part before '^' is compared. A
                    // '^' at index 0 leaves the whole text as the name.
                    userEnd = userName.indexOf('^');
                    if (userEnd > 0) {
                        userName = userName.substring(0, userEnd);
                    }
                    if (userName.equals(user)) {
                        isEqual = true;
                        break;
                    }
                }
            }

            isIn &= isEqual;
        }
        return isIn;
    }

    /**
     * Sets the visibility of the exception controls
     * (label, title, hint, "everyone" list, specific users list and "More users" button).
     *
     * @param flag the visibility for all exception-related controls
     */
    private void setExtrasVisible(boolean flag) {
        labelExcept.setVisible(flag);
        titleExcept.setVisible(flag);
        noteExcept.show(flag);
        labelEveryone.setVisible(flag);
        scrollEveryone.setVisible(flag);
        btnMoreUsers.setVisible(flag);
        labelSpecific.setVisible(flag);
        listUsers.setVisible(flag);
        scrollUsers.setVisible(flag);
    }

    /**
     * Returns the selected ranges of the active view as [start, end] pairs.
     *
     * @return the selected range pairs, or {@code null} if there is no active view
     */
    public long[] getSelectedRange() {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (dp == null)
            return null;
        long[] ranges = dp.getRangeInfo();
        long[] ss = null;
        // A first value of 1 means a single range, whose start and end are at indices 2 and 3.
        // Otherwise the ranges come from BorderResolver.
        if (ranges[0] == 1) {
            ss = new long[2];
            ss[0] = ranges[2];
            ss[1] = ranges[3];
        } else
            ss = BorderResolver.getSelectionRanges(dp);
        return ss;
    }


    /**
     * Enables or disables all controls; when enabling, the panel is rebuilt.
     *
     * @param flag the new enabled state
     */
    public void setEnabledAll(boolean flag) {
        setControlsEnabled(flag, true);
    }

    /**
     * Re-enabling rebuilds the panel. refresh decides whether the controls are recreated from the
     * document or only laid out again.
     */
    private void setControlsEnabled(boolean flag, boolean refresh) {
        if (noteFormatLimit != null) {
            noteFormatLimit.setEnabled(flag);
        }
        if (titleFormat != null) {
            titleFormat.setEnabled(flag);
        }
        if (button != null) {
            button.setEnabled(flag);
        }
        if (formatLimitCheck != null) {
            formatLimitCheck.setEnabled(flag);
            formatLimitHint.setEnabled(flag);
        }
        if (formatSettingsButton != null) {
            formatSettingsButton.setEnabled(flag);
        }
        if (noteEditLimit != null) {
            noteEditLimit.setEnabled(flag);
        }
        if (editLimitCheck != null) {
            editLimitCheck.setEnabled(flag);
            editLimitHint.setEnabled(flag);
        }
        if (modeCombo != null) {
            // The combo follows the edit-restriction checkbox even when enabling.
            modeCombo.setEnabled(flag && editLimitCheck.isSelected());
        }
        if (labelExcept != null) {
            labelExcept.setEnabled(flag);
        }
        if (noteExcept != null) {
            noteExcept.setEnabled(flag);
        }
        if (labelEveryone != null) {
            labelEveryone.setEnabled(flag);
        }
        if (listEveryone != null) {
            listEveryone.setEnabled(flag);
            LockRangeCheckBox[] bs = listEveryone.getAllItems();
            if (bs != null && bs.length > 0) {
                int count = bs.length;
                LockRangeCheckBox bt;
                for (int i = 0; i < count; i++) {
                    bt = bs[i];
                    if (bt == null)
                        break;
                    bt.setEnabled(flag);
                }
            }
        }
        if (scrollEveryone != null) {
            scrollEveryone.setEnabled(flag);
        }
        if (listUsers != null) {
            listUsers.setEnabled(flag);
            LockRangeCheckBox[] bs = listUsers.getAllItems();
            if (bs != null && bs.length > 0) {
                int count = bs.length;
                for (int i = 0; i < count; i++) {
                    bs[i].setEnabled(flag);
                }
            }
        }
        if (labelSpecific != null) {
            labelSpecific.setEnabled(flag);
        }
        if (scrollUsers != null) {
            scrollUsers.setEnabled(flag);
        }
        if (btnMoreUsers != null) {
            btnMoreUsers.setEnabled(flag);
        }
        if (noteEnforce != null) {
            noteEnforce.setEnabled(flag);
        }
        if (noteConfirm != null) {
            noteConfirm.setEnabled(flag);
        }
        if (btnEnforce != null) {
            btnEnforce.setEnabled((editLimitCheck.isSelected() || formatLimitCheck.isSelected()) && flag);
        }
        if (labelAccess != null) {
            labelAccess.setEnabled(flag);
        }
        if (noteStopHint != null) {
            noteStopHint.setEnabled(flag);
        }
        if (labelChangeAll != null) {
            labelChangeAll.setEnabled(flag);
        }
        if (labelAllow != null) {
            labelAllow.setEnabled(flag);
        }
        if (noteAllow != null) {
            noteAllow.setEnabled(flag);
        }
        if (noteListAccess != null) {
            noteListAccess.setEnabled(flag);
        }
        if (btnFindNext != null) {
            btnFindNext.setEnabled(flag);
        }
        if (btnShowAll != null) {
            btnShowAll.setEnabled(flag);
        }
        if (checkShowMark != null) {
            checkShowMark.setEnabled(flag);
        }
        if (btnStop != null) {
            btnStop.setEnabled(flag);
        }
        if (btnSetupStyles != null) {
            btnSetupStyles.setEnabled(flag);
        }
        if (noteDontChange != null) {
            noteDontChange.setEnabled(flag);
        }
        if (noteRestoreFormat != null) {
            noteRestoreFormat.setEnabled(flag);
        }
        if (flag)
            rebuildIfChanged(refresh);
    }

    /**
     * Refreshes the panel from the active view and sets the enabled state of
     * all controls.
     *
     * @param isEnabled the new enabled state of the controls
     */
    public void refreshState(boolean isEnabled) {
        TextEditor dp = EditorHelper.getActiveEditor(context);
        if (!docProtected && dp != null) {
            loadRegionState(dp);
            refreshFromDocument(dp, true);
            rebuildPanel();
            doLayout();
            repaint();
        }
        // dp is dereferenced here without a null check, so an active editor is required. A
        // mismatch with the document's protection reloads everything.
        if (docProtected != LockedTextHelper.isProtected(dp.getModel())) {
            editMode = mapProtectionMode(EditorHelper.getCellAlignment(dp.getModel()));
            rebuildIfChanged(true);
        }
        // In modes 1 and 3 the stop-protection labels and style controls are dropped, so they are
        // created fresh.
        if (editMode == 3 || editMode == 1) {
            clearTransientControls();
            rebuildPanel();
            doLayout();
            repaint();
        }
        setControlsEnabled(isEnabled, false);
        if (btnEnforce != null && DocumentViewUtils.isFeatureEnabled(context)) {
            btnEnforce.setEnabled(false);
        }
    }

    /**
     * Optionally releases and rebuilds all controls from the document state,
     * then lays out and repaints the panel.
     *
     * @param isInit whether to rebuild the controls
     */
    public void rebuildIfChanged(boolean isInit) {
        // Releasing the controls clears ds and flags. loadState then rebuilds ds from the document
        // before the panel is rebuilt.
        if (isInit) {
            releaseControls();
            this.removeAll();
            loadState();
            rebuildPanel();
            applyRegions();
        }
        doLayout();
        repaint();
    }

    /**
     * Builds the state list (section count, per-section lock flags, unused slot,
     * section at the caret) from the active view. Cached flags are reused and
     * resized to the current section count; missing ones are read from the
     * section styles.
     *
     * <p>Also determines whether there is more than one section, which controls
     * whether the "Select Section..." button is shown.</p>
     *
     * @param dp the active editor
     */
    private void loadRegionState(TextEditor dp) {
        DocumentModel doc = dp.getModel();
        int count = doc.getLength();
        boolean[] at = null;
        // The cache is reused only when ds holds more than two entries and slot 1 is a boolean[].
        // Otherwise every flag is read from the section styles.
        if (ds != null && ds.size() > 2 && (ds.get(1) instanceof boolean[])) {
            boolean[] cached = (boolean[]) (boolean[]) ds.get(1);
            at = (boolean[]) (boolean[]) ds.get(1);
            int len = cached.length;
            // The cached flags are resized to the current count. For example, 3 cached flags with
            // count 5 copies the 3 and reads the last 2 from the styles. Count 2 keeps only the
            // first 2.
            if (count > len) {
                at = new boolean[count];
                System.arraycopy(cached, 0, at, 0, len);
                for (int i = len; i < count; i++) {
                    at[i] = doc.getEditor().isStyleLocked(doc.getIndexAt(i));
                }
            } else if (count < len) {
                at = new boolean[count];
                System.arraycopy(cached, 0, at, 0, count);
            } else {
                at = cached;
            }
        } else {
            at = new boolean[count];
            for (int i = 0; i < count; i++) {
                at[i] = doc.getEditor().isStyleLocked(doc.getIndexAt(i));
            }
        }
        // ds layout: [0] section count as Integer, [1] per-section lock flags, [2] null, [3] caret
        // layout index. enforceProtection and setState read slot 1, so the order must not change.
        ds = new Vector(6);
        long time = 0L;
        int caretIdx = -1;
        int caretLevel;
        if (dp.getCaret() != null) {
            caretLevel = doc.getLayoutIndex(dp.getCaret().getDot());
        } else {
            caretLevel = 0;
        }
        // The "Select Section..." button is laid out only when there are two or more sections.
        multiLevel = (count) > 1;
        ds.add(Integer.valueOf(count));
        ds.add(at);
        ds.add(null);
        ds.add(Integer.valueOf(caretLevel));
    }

    /** Maps the stored protection type to the edit-mode combo index. */
    private int mapProtectionMode(int type) {
        // Maps stored types to combo indices: 1→0, 2→1, 3 and 4→2, 0 or Integer.MIN_VALUE→-1, and
        // any other type→3. applyProtectionType maps the other way (0→1, 1→2, 2→3, 3→6), so a
        // stored type 4 is written back as 3 once the mode is applied.
        if (type == 1) {
            return 0;
        }
        if (type == 2) {
            return 1;
        }
        if (type == 4) {
            return 2;
        }
        if (type == 3) {
            return 2;
        }
        if (type == 0 || type == Integer.MIN_VALUE) {
            return -1;
        }
        return 3;
    }

    /**
     * Takes over a state list, caches its lock flags and stores them in the
     * active view's document.
     *
     * @param newDs the state list (count, flags array, unused slot, level)
     */
    @Override
    public void setState(List newDs) {
        // Slot 1 must be a boolean[]; it is cached in flags and written to the document.
        ds = newDs;
        flags = (boolean[]) (boolean[]) newDs.get(1);
        TextEditor dp = EditorHelper.getActiveEditor(context);

        if (dp != null) {
            LockedTextHelper.storeFlags(dp.getModel(), flags);
        }
    }

    /**
     * Releases all UI control references and resets the panel's state to defaults.
     */
    private void releaseControls() {
        if (noteFormatLimit != null) {
            noteFormatLimit.releaseResources(false);
            noteFormatLimit = null;
        }
        titleFormat = null;
        if (formatLimitCheck != null) {
            formatLimitCheck.removeAll();
            formatLimitCheck = null;
        }
        if (formatLimitHint != null) {
            formatLimitHint.releaseResources(false);
            formatLimitHint = null;
        }
        formatSettingsButton = null;
        if (noteEditLimit != null) {
            noteEditLimit.releaseResources(false);
            noteEditLimit = null;
        }
        titleEdit = null;
        if (editLimitCheck != null) {
            editLimitCheck.removeAll();
            editLimitCheck = null;
        }
        if (editLimitHint != null) {
            editLimitHint.releaseResources(false);
            editLimitHint = null;
        }
        if (modeCombo != null) {
            modeCombo.removeAll();
            modeCombo = null;
        }
        labelExcept = null;
        titleExcept = null;
        if (noteExcept != null) {
            noteExcept.releaseResources(false);
            noteExcept = null;
        }
        labelEveryone = null;
        if (listEveryone != null) {
            listEveryone.removeAll();
            listEveryone.clearReference();
            listEveryone.removeActionListener(this);
            listEveryone = null;
        }
        everyoneResources = null;
        scrollEveryone = null;
        if (listUsers != null) {
            listUsers.removeAll();
            listUsers.clearReference();
            listUsers.removeActionListener(this);
            listUsers = null;
        }
        labelSpecific = null;
        userResources = null;
        scrollUsers = null;
        if (btnMoreUsers != null) {
            btnMoreUsers.removeActionListener(this);
            btnMoreUsers = null;
        }
        if (noteEnforce != null) {
            noteEnforce.releaseResources(false);
            noteEnforce = null;
        }
        titleEnforce = null;
        if (noteConfirm != null) {
            noteConfirm.releaseResources(false);
            noteConfirm = null;
        }
        if (btnEnforce != null) {
            btnEnforce.removeAll();
            btnEnforce = null;
        }
        labelAccess = null;
        if (noteStopHint != null) {
            noteStopHint.releaseResources(false);
            noteStopHint = null;
        }
        labelChangeAll = null;
        labelAllow = null;
        if (noteAllow != null) {
            noteAllow.releaseResources(false);
            noteAllow = null;
        }
        if (noteListAccess != null) {
            noteListAccess.releaseResources(false);
            noteListAccess = null;
        }
        if (btnFindNext != null) {
            btnFindNext.removeActionListener(this);
            btnFindNext = null;
        }
        if (btnShowAll != null) {
            btnShowAll.removeActionListener(this);
            btnShowAll = null;
        }
        if (checkShowMark != null) {
            checkShowMark.removeAll();
            checkShowMark = null;
        }
        if (btnStop != null) {
            btnStop.removeActionListener(this);
            btnStop = null;
        }
        if (menuSet != null) {
            menuSet.removeAll();
            menuSet = null;
        }
        if (menuDelete != null) {
            menuDelete.removeAll();
            menuDelete = null;
        }
        if (menuNext != null) {
            menuNext.removeAll();
            menuNext = null;
        }
        if (button != null) {
            button.removeActionListener(this);
            button = null;
        }
        // Clearing ds here means the next loadRegionState reads every lock flag from the section
        // styles.
        flags = null;
        multiLevel = false;
        if (ds != null) {
            ds.clear();
            ds = null;
        }
        if (userDialog != null) {
            userDialog.release();
            userDialog = null;
        }
        if (btnSetupStyles != null) {
            btnSetupStyles.removeAll();
            btnSetupStyles = null;
        }
        if (noteRestoreFormat != null) {
            noteRestoreFormat.releaseResources(false);
            noteRestoreFormat = null;
        }
        if (noteDontChange != null) {
            noteDontChange.releaseResources(false);
            noteDontChange = null;
        }
    }

    /**
     * Clears the stop-protection labels, the style hint and the styles button
     * so that they are created again on the next rebuild.
     */
    private void clearTransientControls() {
        if (labelChangeAll != null) {
            labelChangeAll = null;
        }
        if (labelAllow != null) {
            labelAllow = null;
        }
        if (noteRestoreFormat != null) {
            noteRestoreFormat.releaseResources(false);
            noteRestoreFormat = null;
        }
        if (btnSetupStyles != null) {
            btnSetupStyles.removeAll();
            btnSetupStyles = null;
        }
    }

    /**
     * Reads the same static flag as isHighlightEnabled without needing an instance.
     */
    public static boolean isHighlightEnabledStatic() {
        return ProtectionPanel.highlightDefault;
    }
}
