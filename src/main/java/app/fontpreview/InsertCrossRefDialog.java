/*
 * Shows a dialog for inserting a cross-reference into the active text document: the user picks a
 * reference type, what to show for it, and one target from a preview list. Each window activation
 * runs refreshTypes, which reloads the type list from the document's cross-reference controller.
 * The resulting type selection then drives updateRefLabel, updateRefItems and loadRefItems in that
 * order. The last type name, content index and hyperlink choice live in static fields, so they
 * come back when the dialog is opened again. Pressing insert packs the choices into a
 * CrossRefInsertInfo and hands it to the document controller.
 */
package app.fontpreview;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.text.table.ReferenceTypes;
import app.crossref.CrossRefController;
import app.editor.input.SelectionUtil;

import app.doc.model.DocumentModel;
import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;
import ui.dialog.DialogSizes;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own combo boxes, insert button, list selection and window events; the live dialog
 * is published through the static instance field.
 */
public class InsertCrossRefDialog extends EDialog implements ActionListener, WindowListener, ListSelectionListener {

    /**
     * 引用类型的下拉框
     */
    private EComboBox typeBox;

    /**
     * 引用内容的下拉框
     */
    private EComboBox refBox;

    /**
     * 是否以超链接的形式插入
     */
    private ECheckBox inlineCheck;
    /**
     * 是否包括“见上方”/“见下方”
     */
    private ECheckBox noteCheck;

    /**
     * 预览列表
     */
    private EList refList;

    /**
     * Type names: the first five entries are fixed in refreshTypes and any further ones are the
     * controller's sorted names, so a type index of 5 or more means a name from the controller.
     */
    private DefaultComboBoxModel typeModel = new DefaultComboBoxModel();

    /**
     * 记录刷新下拉框项目，以保存选择状态的标记
     */
    private boolean updating;

    /**
     * 预览列表的模型
     */
    private DefaultListModel listModel = new DefaultListModel();

    /**
     * Display texts for preview entries, indexed by type position in typeModel and then by list
     * position; refreshTypes replaces it with a fresh outer array each time, and loadRefItems
     * allocates a row the first time a type is shown.
     */
    private String[][] labelCache;

    /**
     * Label of the preview list; updateRefLabel changes its text to match the chosen type.
     */
    private ELabel refLabel;

    /**
     * 引用管理器
     */
    private CrossRefController crossRefManager;

    /**
     * 文档管理器
     */
    private TextEditor docHandle;

    /**
     * 所选择的 引用类型
     */
    private int typeIndex;

    /**
     * 所选择的引用内容
     */
    private int refIndex;

    /**
     * 是否以超链接的形式插入
     */
    private static boolean rememberInline = true;

    /**
     * Receives the insert command and supplies the main control used to find the active editor.
     */
    private DocumentController control;

    /**
     * 存放引用类型名称，以在再次打开此对话框时默认选中
     */
    private static String lastRefName;

    /**
     * 存放引用内容的索引，以在再次打开此对话框时默认选中
     */
    private static int lastRefIndex = -1;

    /**
     *  前一次选中的状态
     */
    private boolean noteWasChecked;

    /**
     * Metrics of the dialog font, used both for sizing the layout and for truncating list texts.
     */
    private FontMetrics metrics;

    /**
     * Widest text allowed for a preview entry: the dialog width minus a scroll bar, passed to
     * truncateText.
     */
    private int maxWidth;

    /**
     * Shared by every instance: passed to init and replaced by the value init returns.
     */
    private static int initState;

    /**
     * Set by the constructor and cleared by extraAction, so getInstance returns null once the
     * dialog has been torn down.
     */
    private static InsertCrossRefDialog instance;

    /**
     * Content choices for the current type, refilled by updateRefItems.
     */
    private DefaultComboBoxModel refModel = new DefaultComboBoxModel();

    /**
     * Layout and listeners are in place before instance is published and the dialog is shown.
     */
    public InsertCrossRefDialog(Frame owner, boolean modal, DocumentController control) {
        super(owner, modal);
        this.control = control;
        setTitle("插入交叉引用");
        buildUI();
        instance = this;
        show();
    }

    /**
     * Sizes two columns so the longest fixed texts fit: the left column is at least as wide as the
     * hyperlink checkbox text, the right one as wide as the longest content name or the note
     * checkbox text, and the dialog as wide as both plus a double gap.
     */
    private void buildUI() {
        metrics = getFontMetrics(UIConstants.FONT);
        maxWidth = DialogSizes.CROSSREF_DIALOG_WIDTH - LayoutMetrics.scrollBarWidth;

        // Example: with a 120-pixel type combo, a 110-pixel checkbox text and a 20-pixel box, the
        // left column becomes 130.
        int comboItemWidth = Math.max(DialogSizes.TYPE_COMBO_WIDTH, metrics.stringWidth("以超链接的形式插入(H)") + LayoutMetrics.CHECKBOX_HEIGHT);
        int interval = 2 * LayoutMetrics.H_GAP;
        int tempRefWidth = DialogSizes.CONTENT_COMBO_WIDTH;
        for (int i = 0; i < ReferenceTypes.contentNames.length; i++) {
            tempRefWidth = Math.max(tempRefWidth, metrics.stringWidth(ReferenceTypes.contentNames[i]) + LayoutMetrics.H_GAP);
        }
        int refWidth = Math.max(tempRefWidth, metrics.stringWidth("包括“见上方”/“见下方”(N)") + LayoutMetrics.CHECKBOX_HEIGHT + LayoutMetrics.H_GAP);

        int width = Math.max(DialogSizes.CROSSREF_DIALOG_WIDTH, comboItemWidth + interval + refWidth);

        // On this OS release both the dialog and the content column get ten extra DPI-scaled
        // pixels.
        if (UIConstants.OS_RELEASE == 7) {
            width += UIConstants.DPIAdjust(10);
            refWidth += UIConstants.DPIAdjust(10);
        }
        int yPos = 0;

        typeBox = new EComboBox(typeModel, DialogSizes.TYPE_COMBO_WIDTH);
        ELabel label = new ELabel("引用类型(T):", 'T');
        typeBox.added(panel, 0, yPos, label, -1, this);
        typeBox.setMaximumRowCount(10);

        // The content combo starts at xPos, one left column plus the double gap to the right.
        refBox = new EComboBox(refModel, refWidth);
        int xPos = comboItemWidth + interval;
        label = new ELabel("引用内容(R):", 'R');
        refBox.added(super.panel, xPos, yPos, label, -1, this);

        yPos += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.LINE_HEIGHT;

        inlineCheck = new ECheckBox("以超链接的形式插入(H)", false, 'H', this);
        inlineCheck.added(panel, 0, yPos);
        // Restores the hyperlink choice used by the last insert.
        inlineCheck.setSelected(rememberInline);

        noteCheck = new ECheckBox("包括“见上方”/“见下方”(N)", false, 'N', this);
        noteCheck.added(super.panel, xPos, yPos);

        yPos += LayoutMetrics.CHECKBOX_HEIGHT;
        refLabel = new ELabel("", 'W');
        // The preview list spans both columns.
        refList = new EList(listModel, xPos + refWidth, DialogSizes.LIST_HEIGHT, true);
        refList.added(super.panel, 0, yPos, refLabel, -1, this);
        refList.setCellRenderer(new FontPreviewRenderer(this));
        refList.addListSelectionListener(this);

        yPos += DialogSizes.LIST_HEIGHT + LayoutMetrics.LINE_HEIGHT + LayoutMetrics.H_GAP;

        // Buttons are right-aligned: close sits flush with the right edge, insert one button width
        // plus a gap to its left.
        ok = new EButton("插入(I)", 'I', panel, width - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.H_GAP, yPos, this);
        cancel = new EButton("关闭", panel, width - LayoutMetrics.BUTTON_WIDTH, yPos, this);

        yPos += LayoutMetrics.BUTTON_HEIGHT;
        initState = init(initState, width, yPos);
        // Both stay disabled until a content item and a list entry give them a reason to be
        // enabled.
        noteCheck.setEnabled(false);
        ok.setEnabled(false);

        typeBox.addActionListener(this);
        refBox.addActionListener(this);
        ok.addActionListener(this);
        addWindowListener(this);
        addDialog();
    }


    /**
     * Handles three sources: insert sends the current choices, a type change reloads the content
     * combo and preview, and a content change re-evaluates the note checkbox.
     */
    public void actionPerformed(ActionEvent event) {
        final Object source = event.getSource();
        if (source == ok) {
            final String name = typeBox.getSelectedItem().toString();
            int selectedIndex = refList.getSelectedIndex();
            // A missing list selection is sent as entry 0.
            CrossRefInsertInfo cpi = new CrossRefInsertInfo(name, typeIndex, refIndex, ((selectedIndex == -1) ? 0 : selectedIndex), inlineCheck.isSelected(), noteCheck.isSelected());
            // Passed with command code 51; the hyperlink choice is remembered only after an
            // insert, not when the dialog is just closed.
            control.execute(cpi, 51, 0);
            rememberInline = inlineCheck.isSelected();
        } else if (source == typeBox) {
            // Skipped while refreshTypes rebuilds typeModel, so the intermediate selections there
            // do not reload the lists.
            if (!updating) {
                final int selectedIndex = typeBox.getSelectedIndex();
                // Compared before typeIndex is overwritten; only a real change makes loadRefItems
                // preselect the first entry, so reselecting the same type does not force it.
                final boolean typeChanged = typeIndex != selectedIndex;
                typeIndex = selectedIndex;
                // The label and content combo follow the new type before the preview list is
                // reloaded.
                updateRefLabel(typeIndex);
                updateRefItems();
                loadRefItems(typeIndex, typeChanged);
                // Insert is available only when the preview list has entries and one of them is
                // selected.
                ok.setEnabled(listModel.size() > 0 && refList.getSelectedIndex() >= 0);
            }
        } else if (source == refBox) {
            refIndex = refBox.getSelectedIndex();
            updateNoteCheck(typeIndex, refIndex);
        }
    }

    /**
     * Keeps the insert button in step with the preview selection, using the same rule as a type
     * change.
     */
    public void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(refList)) {
            ok.setEnabled(listModel.size() > 0 && refList.getSelectedIndex() >= 0);
        }
    }

    /**
     * Binds the dialog to the document of the currently active editor and rebuilds the type list
     * for it.
     */
    private void refreshTypes() {
        // typeModel is null only after extraAction, so activations after teardown do nothing.
        if (typeModel == null) {
            return;
        }
        docHandle = EditorHelper.getActiveEditor(control.getIMainControl());
        final DocumentModel DocumentModel = docHandle.getDocument();
        crossRefManager = (CrossRefController) DocumentModel.getHandler(16);

        // While updating is set, typeBox events from these model changes are ignored in
        // actionPerformed.
        updating = true;
        if (typeModel.getSize() == 0) {
            typeModel.addElement("编号项");
            typeModel.addElement("标题");
            typeModel.addElement("书签");
            typeModel.addElement("脚注");
            typeModel.addElement("尾注");
        }

        // Drops every name beyond the five fixed types by removing index 5 repeatedly; with 8
        // entries, three removals leave indices 0 to 4.
        int size = typeModel.getSize();
        // 只保留前5个固定的引用类型
        for (int i = 0; i < size - 5; i++) {
            typeModel.removeElementAt(5);
        }
        final String[] trackKey = crossRefManager.getSortedNames();
        for (int i = 0; i < trackKey.length; i++) {
            typeModel.addElement(trackKey[i]);
        }
        updating = false;

        size = typeModel.getSize();
        int max = size - 1;
        int selIdx = -1;

        // A remembered type name wins over the current index; it is cleared here, so it applies
        // only to the first activation after closing.
        if (lastRefName != null && size > 0) {
            for (int i = 0; i < size; i++) {
                if (lastRefName.equals((String) typeModel.getElementAt(i))) {
                    selIdx = i;
                    break;
                }
            }
            lastRefName = null;
        }
        // Without a match the previous typeIndex is kept, clamped to the last entry if the list
        // got shorter.
        if (selIdx == -1) {
            selIdx = typeIndex;
        }
        // One row per type; texts cached for an older type list or another document are dropped.
        labelCache = new String[typeModel.getSize()][];

        if (selIdx > max)
            typeBox.setSelectedIndex(max);
        else
            typeBox.setSelectedIndex(selIdx);

        // Runs after the type selection, so disabling here overrides any enabling the type handler
        // did.
        long selend = docHandle.getSelectionEnd();
        if (ok != null && (SelectionUtil.getStyleIndex(selend) == 3 || SelectionUtil.getStyleIndex(selend) == 4) && (TextEditUtil.adjustPosition(DocumentModel, selend) == selend)) {
            ok.setEnabled(false);
        }
    }

    /**
     * Fills the content combo with the names of the option indices for typeIndex; every index of 5
     * or more, meaning any name from the controller, uses the caption options.
     */
    private void updateRefItems() {
        refModel.removeAllElements();

        int[] a = null;
        switch (typeIndex) {
            case 0:
                a = ReferenceTypes.numberedItemOptions;
                break;
            case 1:
                a = ReferenceTypes.headingOptions;
                break;
            case 2:
                a = ReferenceTypes.bookmarkOptions;
                break;
            case 3:
                a = ReferenceTypes.footnoteOptions;
                break;
            case 4:
                a = ReferenceTypes.endnoteOptions;
                break;
            default:
                a = ReferenceTypes.captionOptions;
                break;
        }
        int length = a.length;
        for (int i = 0; i < length; i++) {
            refModel.addElement(ReferenceTypes.contentNames[a[i]]);
        }
    }


    /**
     * Enables the see-above/see-below checkbox per type and content position, and unchecks it
     * whenever it is disabled so no hidden choice is sent on insert. For example, type 3 with item
     * 2 disables it while type 0 with item 2 enables it; types past 4 allow it only for item 3.
     */
    private void updateNoteCheck(int type, int item) {
        boolean enabled = false;
        int tempType = type;
        int tempItem = item;
        switch (tempType) {
            case 0:
                enabled = (tempItem != 4 && tempItem != 5);
                break;

            case 1:
                enabled = (tempItem != 0 && tempItem != 5);
                break;

            case 2:
                enabled = (tempItem != 0 && tempItem != 5);
                break;

            case 3:
            case 4:
                enabled = (tempItem != 2);
                break;

            default:
                enabled = (tempItem == 3);
        }

        noteCheck.setEnabled(enabled);

        if (!enabled) {
            noteCheck.setSelected(false);
        }
    }

    /**
     * Any type index past 4 shares the default label text.
     */
    private void updateRefLabel(int type) {
        switch (type) {
            case 0:
                refLabel.setText("选择引用编号项(W):");
                break;
            case 1:
                refLabel.setText("选择引用标题(W):");
                break;
            case 2:
                refLabel.setText("选择引用书签(W):");
                break;
            case 3:
                refLabel.setText("选择引用脚注(W):");
                break;
            case 4:
                refLabel.setText("选择引用尾注(W):");
                break;
            default:
                refLabel.setText("选择引用题注(W):");
        }
    }

    /**
     * Replaces the preview entries with those the controller lists for the type position and
     * selected name. setSize resizes the model first, so an empty result leaves an empty list and
     * returns. Bookmark entries (type 2) are stored as already truncated strings; other types are
     * stored as a two-element array of type and raw item, whose text getDisplayText can derive and
     * cache.
     */
    private void loadRefItems(int index, boolean atOnce) {
        String name = typeBox.getSelectedItem().toString();
        int type = index;
        Vector items = crossRefManager.populateList(docHandle, type, name);
        int size = items.size();
        listModel.setSize(size);
        if (size == 0)
            return;
        if (type == 2) {
            for (int i = 0; i < size; i++) {
                String text = ((String) items.get(i));
                text = truncateText(text, maxWidth, metrics);
                listModel.setElementAt(text, i);
            }
        } else {
            // The row is allocated once per type per refresh, sized to the entry count at that
            // time; getDisplayText skips caching for indices beyond it.
            if (labelCache[index] == null) {
                labelCache[index] = new String[size];
            }
            if (type < 5) {
                for (int i = 0; i < size; i++) {
                    Object[] objs = new Object[2];
                    objs[0] = type;
                    objs[1] = items.get(i);
                    listModel.setElementAt(objs, i);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    Object[] objs = new Object[2];
                    objs[0] = type;
                    objs[1] = items.get(i);
                    listModel.setElementAt(objs, i);
                }
            }
        }
        // Only a real type change selects the first entry.
        if (atOnce && size > 0 && listModel.size() > 0) {
            refList.setSelectedIndex(0);
        }
    }


    /**
     * Returns the cached text for an entry, or builds it: asks the controller for the raw text,
     * strips three control characters, truncates to maxWidth and stores the result when the cache
     * row has room. If no controller has been set yet, it is fetched from the active editor's
     * document.
     */
    protected String getDisplayText(int type, Object value, int index, FontMetrics metrics1) {
        if (labelCache == null || labelCache[type] == null || index >= labelCache[type].length || labelCache[type][index] == null) {
            if (this.crossRefManager == null) {
                this.crossRefManager = (CrossRefController) EditorHelper.getActiveEditor(control.getIMainControl()).getDocument().getHandler(16);
            }

            String text = crossRefManager.getDisplayText(type, value);
            // replaceAll takes a regular expression, and none of these characters is special in
            // one, so each is removed as is.
            text = text.replaceAll(String.valueOf((char) 20), "");
            text = text.replaceAll(String.valueOf((char) 8), "");
            text = text.replaceAll(String.valueOf((char) 7), "");

            text = truncateText(text, maxWidth, metrics1);

            if (labelCache[type] != null && index < labelCache[type].length) {
                labelCache[type][index] = text;
            }

            return text;
        }
        return labelCache[type][index];
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Saves the chosen type name and content index for the next dialog; refreshTypes and
     * windowActivated restore them.
     */
    public void windowClosing(WindowEvent e) {
        lastRefName = (String) typeBox.getSelectedItem();
        lastRefIndex = refIndex;
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Reloads types from the currently active document, then reapplies the saved content index and
     * note choice in that order, so the note state is set after the content change has
     * re-evaluated the checkbox.
     */
    public void windowActivated(WindowEvent e) {
        refreshTypes();
        if (lastRefIndex != -1) {
            refBox.setSelectedIndex(lastRefIndex);
        }
        noteCheck.setSelected(noteWasChecked);
    }

    /**
     * Saving state on losing focus keeps the choices across the reload done on the next
     * activation.
     */
    public void windowDeactivated(WindowEvent e) {
        lastRefIndex = refIndex;
        noteWasChecked = noteCheck.isSelected();
    }

    /**
     * 取得对话框的实例
     *
     * @return InsertCrossRefDialog
     */
    public static InsertCrossRefDialog getInstance() {
        return instance;
    }

    /**
     * Returns text unchanged when it fits clipWidth; otherwise keeps the longest prefix of at
     * least 15 characters that still fits together with "...". Example: with 7-pixel characters, a
     * 9-pixel ellipsis and a clip of 150, i = 20 is the first where 21 characters plus dots (156)
     * overflow, so 20 characters (140) plus dots (149) come back. Text of 15 characters or fewer
     * is returned whole even if too wide.
     */
    private static String truncateText(String text, int clipWidth, FontMetrics metrics) {
        String retVal = text;
        int width = metrics.stringWidth(text);
        if (width <= clipWidth) {
            return retVal;
        }

        char[] chars = text.toCharArray();

        final String dots = "...";
        final int dotsWidth = metrics.stringWidth(dots);
        final int minChars = 15;
        for (int i = minChars; i < chars.length; i++) {
            int len = metrics.charsWidth(chars, 0, i + 1);
            if (len + dotsWidth > clipWidth) {
                return new StringBuilder(String.valueOf(String.valueOf((chars), (0), (i)))).append(dots).toString();
            }
        }
        return String.valueOf(chars);

    }

    /**
     * Detaches every listener, drops references to controls, models, caches and the document, and
     * clears the static instance; with typeModel null, later refreshTypes calls return at once.
     */
    @Override
    protected void extraAction() {
        ok.removeActionListener(this);
        setButton(null,null);
        typeBox.removeActionListener(this);
        refBox.removeActionListener(this);
        refList.removeListSelectionListener(this);
        removeWindowListener(this);
        control = null;
        refBox = null;
        typeBox = null;
        noteCheck = null;
        inlineCheck = null;
        refList = null;
        refLabel = null;
        typeModel = null;
        refModel = null;
        listModel = null;
        labelCache = null;
        crossRefManager = null;
        instance = null;
        metrics = null;
        docHandle = null;
    }
}
