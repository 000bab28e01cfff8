/*
 * Shows a modal dialog that turns formatting restriction on or off for the active editor's
 * document and picks which styles stay allowed. The constructor builds the controls through
 * initComponents, reads the document's flag into the checkbox and restores the list selection from
 * the style manager's restricted ids. Pressing OK stores the flag and records the unselected
 * styles as restrictions. If restriction is on and the user confirms, it walks five document areas
 * and their wrapped objects through applyRestrictionRange to replace attributes and reset styles.
 * The callback then receives the final flag.
 */
package app.comment.share;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.AttributeSet2;
import app.attrs.Searcher;
import app.contentcontrol.SelectionGuard;
import app.style2.AttrStyleManager;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.jalsalio.JalsaLioData;
import app.doc.layout.BorderUtil;
import game.commonkit.ObjectRenderUtil;
import ui.LayoutMetrics;
import ui.controls.ListItem;
import ui.controls.ItemRenderer;
import ui.controls.SelectionListBase;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * “格式设置限制”的对话框。
 */

public class FormatRestrictDialog extends EDialog implements ActionListener, ItemListener {

    /**
     * Receives the restriction flag from actionPerformed once OK is pressed.
     */
    private UserInputCallback listener;

    /**
     * Active editor found in initComponents; every later document access goes through it.
     */
    private TextEditor docView;

    /**
     * Passed into init with its default of zero and replaced by what init returns.
     */
    private int resultCode;

    private ECheckBox restrictCheckBox;

    private ELabel restrictHintLabel, noteLabel, currentStylesLabel;

    private SelectionListBase styleList;

    /**
     * Mirrors the checkbox but is updated only in itemStateChanged; OK reads this field rather
     * than the checkbox, so it stays false until the checkbox fires a state change.
     */
    private boolean restrictEnabled;

    private EButton selectAllButton, selectNoneButton;

    /**
     * Count of names the style manager reported, including any name left out of the list; every
     * selection loop runs to styleCount - 1, which equals the list size when exactly one name was
     * left out.
     */
    private int styleCount;

    /**
     * 构造方法。
     * 
     * @param m
     *        主框架。
     * @param l
     *        界面事件监听器。
     */

    public FormatRestrictDialog(AppContext2 m, UserInputCallback l) {
        super(m.getOwnerFrame(), true);
        this.setTitle("格式设置限制");

        this.setResizable(false);
        // Components must exist before the checkbox is set below, because docView is assigned
        // inside initComponents.
        initComponents(m);

        // The labels, list and buttons were created with the checkbox still false, so they follow
        // this value only if the change fires itemStateChanged.
        restrictCheckBox.setSelected(EditorHelper.isCellFlagB(docView.getDocument()));
        listener = l;
        // Displays the dialog only after every field, including the callback, is set.
        show();
    }

    /**
     * 初始化组件。
     * 
     * @param m
     *        主框架。
     */

	public void initComponents(AppContext2 m) {
        // 取得当前的文档。
        docView = EditorHelper.getActiveEditor(m);
        // Supplies the style names for the list; the selection is later mapped back to ids through
        // the same manager.
        AttrStyleManager styles = (AttrStyleManager) docView.getDocument().getStyleManager();

        // yy is the running vertical position, advanced by ROW_HEIGHT plus DPI-scaled padding per
        // row; x is the left margin and xx indents the list and its buttons.
        int yy = 0;
        // Dialog width and height, scaled for screen DPI; they also place OK and Cancel at the
        // bottom right.
        int w = UIConstants.DPIAdjust(383);
        int h = UIConstants.DPIAdjust(400);
        int x = LayoutMetrics.GAP;
        int xx = 3 * LayoutMetrics.GAP + UIConstants.DPIAdjust(5);

        new ETitle("样式", w).added(this.panel, 0, yy);
        yy += LayoutMetrics.ROW_HEIGHT;
        yy += UIConstants.DPIAdjust(10);

        restrictCheckBox = new ECheckBox("限制对选定的样式设置格式(M)", false, 'M');
        restrictCheckBox.added(this.panel, x, yy);

        // Toggling the checkbox calls itemStateChanged, which enables or disables every dependent
        // control.
        restrictCheckBox.addItemListener(this);

        yy += LayoutMetrics.ROW_HEIGHT;
        restrictHintLabel = new ELabel("通过对选定的样式设置限制格式，可以防止样式被修改，也可防止");
        // Each dependent control starts enabled only if the checkbox is already selected, which it
        // never is at this point.
        restrictHintLabel.setEnabled(restrictCheckBox.isSelected());
        EBeanUtilities.added(restrictHintLabel, this.panel, x, yy, w, LayoutMetrics.ROW_HEIGHT);

        // The second hint line sits three scaled pixels closer, since both lines form one
        // sentence.
        yy += (LayoutMetrics.ROW_HEIGHT - UIConstants.DPIAdjust(3));
        noteLabel = new ELabel("直接对文档直接应用格式。请选择您希望在文档中允许使用的样式。");
        noteLabel.setEnabled(restrictCheckBox.isSelected());
        EBeanUtilities.added(noteLabel, this.panel, x, yy, w, LayoutMetrics.ROW_HEIGHT);

        yy += (LayoutMetrics.ROW_HEIGHT + UIConstants.DPIAdjust(20));
        currentStylesLabel = new ELabel("当前允许使用的样式：");
        currentStylesLabel.setEnabled(restrictCheckBox.isSelected());
        currentStylesLabel.added(this.panel, xx, yy);

        yy += LayoutMetrics.ROW_HEIGHT;
        DefaultListModel model = new DefaultListModel();

        // Names equal to 正文 are left out, so list index i holds names[i] for names before that
        // entry and names[i+1] after it.
        String[] items = styles.getStyleNames();
        this.styleCount = items.length;
        for (int i = 0; i < items.length; i++) {
            if (!items[i].equals("正文")) {
                model.addElement(new ListItem(items[i]));
            }
        }

        // The list is 170 by 160 pixels before DPI scaling.
        styleList = new SelectionListBase(model, UIConstants.DPIAdjust(170),
                UIConstants.DPIAdjust(160), true);
        styleList.disableDoubleClick();

        styleList.setCellRenderer(new ItemRenderer());
        // Greys the items when restriction is off; itemStateChanged applies the same colour rule
        // on later toggles.
        if (!restrictCheckBox.isSelected()) {
            Color c = UIConstants.DISABLED_TEXT_COLOR;
            styleList.setForeground(c);
        } else {
            Color c = UIConstants.WINDOW_FONTCOLOR;
            styleList.setForeground(c);
        }
        styleList.setEnabled(restrictCheckBox.isSelected());
        styleList.added(this.panel, xx, yy);

        styleList.needHorScroll();

        // Must run after styleList exists and styleCount is set, since it reads both.
        restoreSelection();

        // Moves below the list: 150 scaled pixels plus one row.
        yy += (UIConstants.DPIAdjust(150) + LayoutMetrics.ROW_HEIGHT);
        selectAllButton = new EButton("全部(L)");
        selectAllButton.setMnemonic('L');
        selectAllButton.added(this.panel, xx, yy);
        selectAllButton.setEnabled(restrictCheckBox.isSelected());
        selectAllButton.addActionListener(this);

        selectNoneButton = new EButton("无(N)", 'N');
        selectNoneButton.setEnabled(restrictCheckBox.isSelected());
        // The None button sits one button width plus a gap right of All and is ten scaled pixels
        // wider.
        EBeanUtilities.added(selectNoneButton, this.panel,
                xx + LayoutMetrics.BUTTON_WIDTH + LayoutMetrics.BUTTON_GAP, yy,
                LayoutMetrics.BUTTON_WIDTH + UIConstants.DPIAdjust(10), LayoutMetrics.BUTTON_HEIGHT);
        selectNoneButton.addActionListener(this);

        resultCode = this.init(resultCode, w, h);

        // Cancel sits at the bottom right corner; OK is placed two button widths plus a gap from
        // the right edge, left of Cancel.
        this.cancel = new EButton("取消", this.panel, w - LayoutMetrics.BUTTON_WIDTH,
                h - LayoutMetrics.BUTTON_HEIGHT, this);
        // Both buttons route to actionPerformed, which compares the event source against ok and
        // cancel.
        this.cancel.addActionListener(this);

        this.ok = new EButton("确定", this.panel,
                w - 2 * LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP, h
                - LayoutMetrics.BUTTON_HEIGHT, this);
        this.ok.addActionListener(this);
    }

    /**
     * 保存选定情况。
     * @param doc 文档。
     */

    public void saveSelection(DocumentModel doc) {
        // Collects the ids of styles left unselected in the list, lets the style manager turn them
        // into restrictions on a fresh attribute set, then applies that set as document defaults.
        AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
        AttributeSet2 getStyleAttrsList = new AttributeSet2();

        // Both stay null until the first unselected item, so a fully selected list never builds an
        // id list.
        ArrayList ids = null;
        ListModel itemList = null;

        for (int i = 0; i < styleCount - 1; i++) {
            if (!styleList.isSelected(i)) {
                if (itemList == null) {
                    itemList = styleList.getModel();
                    ids = new ArrayList();
                }

                // The list holds only names, so each one is mapped back to its id; if items 0 and
                // 2 of four are unselected, ids becomes [id0, id2].
                int styleId = styles.getStyleId(itemList.getElementAt(i).toString());
                ids.add(styleId);
            }
        }

        if (ids != null) {
            int[] idArray = new int[ids.size()];
            for (int i = 0; i < idArray.length; i++) {
                idArray[i] = ((Integer) ids.get(i)).intValue();
            }

            // applyRestrictions fills the attribute set that applyDefaults then uses, so the two
            // calls must run in this order.
            styles.applyRestrictions(getStyleAttrsList, idArray);
            doc.applyDefaults(getStyleAttrsList);
            return;
        }

        // With every item selected, null is passed instead of an empty array.
        styles.applyRestrictions(getStyleAttrsList, null);
        doc.applyDefaults(getStyleAttrsList);
    }

    /**
     * 恢复选定情况。
     */

    public void restoreSelection() {
        // Selects each list item unless its style id appears in the document's restricted ids;
        // when getRestrictedIds returns null every item is selected.
        ListModel itemList = null;
        AttrStyleManager styles = (AttrStyleManager) docView.getDocument().getStyleManager();
        // The document is cast to CellRef to query its restricted ids.
        int[] ids = styles.getRestrictedIds((CellRef) docView.getDocument());

        if (styleList != null && ids != null) {
            if (itemList == null) {
                itemList = styleList.getModel();
            }
            for (int i = 0; i < styleCount - 1; i++) {
                int styleId = styles.getStyleId(itemList.getElementAt(i).toString());
                // Each mismatch selects the item and a match deselects it and stops the scan, so
                // the last write wins: with ids [5, 7] and an item whose id is 7, it is selected,
                // then deselected. An empty ids array leaves the item unchanged.
                for (int j = 0; j < ids.length; j++) {
                    if (styleId == ids[j]) {
                        styleList.setSelected(false, i);
                        break;
                    } else {
                        styleList.setSelected(true, i);
                    }
                }
            }
        } else {
            for (int i = 0; i < styleCount - 1; i++) {
                styleList.setSelected(true, i);
            }
        }
    }

    /**
     * 当条目状态改变时被调用。
     * 
     * @param e
     *        与事件有关的事件对象。
     */

    public void itemStateChanged(ItemEvent e) {
        // Only the restriction checkbox is handled; it keeps restrictEnabled in step and enables
        // or greys every dependent control.
        Object o = e.getSource();
        if (o == restrictCheckBox) {
            restrictEnabled = restrictCheckBox.isSelected();

            restrictHintLabel.setEnabled(restrictEnabled);
            noteLabel.setEnabled(restrictEnabled);

            currentStylesLabel.setEnabled(restrictEnabled);
            styleList.setEnabled(restrictEnabled);
            // The disabled text colour is set explicitly, matching the rule in initComponents.
            if (!restrictEnabled) {
                Color c = UIConstants.DISABLED_TEXT_COLOR;
                styleList.setForeground(c);
            } else {
                Color c = UIConstants.WINDOW_FONTCOLOR;
                styleList.setForeground(c);
            }

            selectAllButton.setEnabled(restrictEnabled);
            selectNoneButton.setEnabled(restrictEnabled);
        }
    }

    /**
     * 得到需要保护的选区的非重点的格式ID集合。
     * 
     * @param doc
     *        文档。
     * @param styles
     *        样式。
     */

    public int[] getUnrestrictedStyles(DocumentModel doc, AttrStyleManager styles) {
        // Keeps the restricted ids that are -1 or whose style type is 0 or 2; getRestrictedStyles
        // keeps exactly the rest, so the two split the array. A null result from the manager
        // yields an empty array.
        int[] styleIds = styles.getRestrictedIds((CellRef) doc);
        ArrayList a = new ArrayList();
        int[] UnrestrictedStyles = null;
        if (styleIds == null) {
            return new int[0];
        }

        for (int i = 0; i < styleIds.length; i++) {
            if (styleIds[i] == -1 || styles.getStyleType(styleIds[i]) == 0
                    || styles.getStyleType(styleIds[i]) == 2) {
                a.add(styleIds[i]);
            }
        }

        UnrestrictedStyles = new int[a.size()];

        for (int i = 0; i < a.size(); i++) {
            UnrestrictedStyles[i] = ((Integer) a.get(i)).intValue();
        }

        a.clear();
        return UnrestrictedStyles;
    }

    /**
     * 得到需要保护的选区的重点的格式数组。
     * 
     * @param doc
     *        文档。
     * @param styles
     *        样式。
     * @return 重点格式数组。
     */

    public int[] getRestrictedStyles(DocumentModel doc, AttrStyleManager styles) {
        // Complement of getUnrestrictedStyles: ids other than -1 whose style type is neither 0 nor
        // 2.
        int[] styleIds = styles.getRestrictedIds((CellRef) doc);
        ArrayList a = new ArrayList();
        int[] restrictedStyles = null;
        if (styleIds == null) {
            return new int[0];
        }

        for (int i = 0; i < styleIds.length; i++) {
            if (styleIds[i] != -1 && styles.getStyleType(styleIds[i]) != 0
                    && styles.getStyleType(styleIds[i]) != 2) {
                a.add(styleIds[i]);
            }
        }

        restrictedStyles = new int[a.size()];

        for (int i = 0; i < a.size(); i++) {
            restrictedStyles[i] = ((Integer) a.get(i)).intValue();
        }

        a.clear();
        return restrictedStyles;
    }

    /**
     * 保护样式、非重点格式。
     * 
     * @param s
     *        开始位置。
     * @param e
     *        终位置。
     */

    public void applyRestrictionRange(long s, long e) {
        // Returns with no change when checkEditable, called with 1023, reports false; this happens
        // before beginEdit, so begin and end stay paired.
        if (docView.getActionHandler().checkEditable(docView, 1023) == false) {
            return;
        }

        docView.beginEdit();
        DocumentModel doc = docView.getDocument();

        AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
        // Both lists are computed once per call from the document's restricted ids.
        int[] unrestrictedStyles = getUnrestrictedStyles(doc, styles);
        int[] restrictedStyles = getRestrictedStyles(doc, styles);

        TextRun newPrun = null;

        // Each pass handles the leaf at s, then moves s to that leaf's end; the loop stops when a
        // leaf ends exactly at e, and the body runs at least once.
        do {
            newPrun = doc.getLeafElement(s);

            int newPrunStyleCode = styles.getStyleCode(newPrun);
            long newPrunOffset = newPrun.getOffset(doc);

            // The leaf is split into sub-runs; viewOffset tracks each sub-run's start, beginning
            // at the leaf's offset.
            TextRun[] runs = Searcher.splitRuns(doc, newPrun);
            long viewOffset = newPrunOffset;
            for (int idx = 0; idx < runs.length; idx++) {
                int code = styles.getStyleCode(runs[idx]);
                long len = runs[idx].getLength(doc);
                boolean hasAttrs = true;
                //对非重点格式保护，首先比较样式，基本样式带的字符格式保留 和 循环比较是否为要保留的字符格式
                for (int i = 0; i < unrestrictedStyles.length; i++) {
                    // An unrestricted code on an unlocked span gets its attributes replaced by the
                    // set built from {-9, 0, 0}, and code 85 also has its style reset to
                    // Integer.MIN_VALUE; hasAttrs becomes false so the style is not set again
                    // below.
                    if (code == unrestrictedStyles[i]) {
                        if (!SelectionGuard.isLocked(docView, viewOffset, viewOffset + len, false)) {
                            hasAttrs = false;
                            short[] s1 = { -9, 0, 0 };
                            AttributeSet2 getStyleAttrsList = new AttributeSet2(s1);
                            doc.setAttributesRange(viewOffset, len, getStyleAttrsList);
                            if (code == 85) {
                                doc.setStyleRange(viewOffset, len, Integer.MIN_VALUE);
                            }
                        }
                        break;
                    }
                }

                // Codes that are -1 or of type 0 or 2 keep their style, set again over the span
                // unless it was just cleared above or is locked.
                if (code == -1 || styles.getStyleType(code) == 0 || styles.getStyleType(code) == 2) {
                    if (hasAttrs) {
                        if (!SelectionGuard.isLocked(docView, viewOffset, viewOffset + len, false)) {
                            doc.setStyleRange(viewOffset, len, code);
                        }
                    } 
                } else {
                    
                    // Any other code has its attributes replaced the same way, and a run that had
                    // an image style before the replacement also has its style reset.
                    if (!SelectionGuard.isLocked(docView, viewOffset, viewOffset + len, false)) {
                        boolean hasImageStyle = styles.getImageStyle(runs[idx]) != null;

                        // 删除所有样式和修饰属性。
                        short[] s1 = { -9, 0, 0 };
                        AttributeSet2 getStyleAttrsList = new AttributeSet2(s1);
                        doc.setAttributesRange(viewOffset, len, getStyleAttrsList);
                        if (hasImageStyle) {
                            doc.setStyleRange(viewOffset, len, Integer.MIN_VALUE);
                        }
                    }
                }

                // A leaf at 100 split into runs of lengths 4 and 6 visits offsets 100, then 104.
                viewOffset += len;
            }

            // A second step covers the whole leaf using its style code read before the split: a
            // restricted code gets run attributes replaced, any other code is set again over the
            // leaf.
            boolean hasAttrs = true;
            for (int i = 0; i < restrictedStyles.length; i++) {
                // 对重点格式保护，只需保护基本样式带的字符格式
                if (newPrunStyleCode == restrictedStyles[i]) {
                    hasAttrs = false;
                    short[] s1 = { -9, 0, 0 };
                    AttributeSet2 getStyleAttrsList = new AttributeSet2(s1);
                    doc.setAttributesRun(newPrunOffset, newPrun.getLength(doc), getStyleAttrsList);
                    break;
                }
            }
            if (hasAttrs) {
                doc.setStyleRange(newPrunOffset, newPrun.getLength(doc), newPrunStyleCode);
            }
            // The next pass starts where this leaf ends.
            s = newPrun.getEnd(doc);
        } while (newPrun.getEnd(doc) != e);

        // Flushes a helper before closing the edit when getHelper returns one.
        if (docView.getHelper() != null) {
            docView.getNullHelper().flush();
        }

        docView.endEdit();
        // Refreshes the view after endEdit, passing 15 to updateView.
        docView.getActionHandler().updateView(docView, 15);
    }

    /**
     * 对对象数组进行保护。
     * 
     * @param s
     *            对象开始位置。
     */
    public void applyRestrictionToObjects(long s) {
        // Gets the solid wrap objects lying between the start and end of the area that contains s,
        // and runs applyRestrictionRange on the text range each object's JalsaLioData spans.
        DocumentModel doc = docView.getDocument();
        ISolidObject[] solids = null;
        long viewOffset1 = 0, viewOffset2 = 0;
        solids = BorderUtil.getSolidWrapObjsInRange(doc, doc.getAreaStart(s), doc.getAreaEnd(s));

        // With no objects found, nothing is changed.
        if (solids == null) {
            return;
        }
        for (int i = 0; i <= solids.length - 1; i++) {

            // Type 22 objects act as containers: their direct children are processed and children
            // of type 22 are skipped, so one level is visited.
            if (solids[i].getObjectType() == 22) {
                ISolidObject[] childs = solids[i].getDirectChild();
                for (int j = 0; j <= childs.length - 1; j++) {
                    if (childs[j].getObjectType() == 22) {
                        continue;
                    }
                    SolidContentInterface solidData = childs[j].getDataByPointer();
                    if (solidData != null && solidData instanceof JalsaLioData) {
                        JalsaLioData sma = (JalsaLioData) solidData;
                        viewOffset1 = doc.getAreaStart(sma.getStartMark());
                        viewOffset2 = doc.getAreaEnd(sma.getEndMark());
                        // isLast is false only for a linked object with no next object in its
                        // link; unlinked objects always pass.
                        boolean isLast = ObjectRenderUtil.isLinked(solids[i]) ? (solids[i]
                                .getNextSolidInLink() == null ? false : true) : true;
                        // Equal start and end still pass, while a range whose end lies before its
                        // start is skipped.
                        if ((viewOffset2 >= viewOffset1) && isLast) {
                            applyRestrictionRange(viewOffset1, viewOffset2);
                        }
                    }
                }

            } else {
                // Other objects follow the same rule on their own data.
                SolidContentInterface solidData = solids[i].getDataByPointer();
                if (solidData != null && solidData instanceof JalsaLioData) {
                    JalsaLioData sma = (JalsaLioData) solidData;
                    viewOffset1 = doc.getAreaStart(sma.getStartMark());
                    viewOffset2 = doc.getAreaEnd(sma.getEndMark());
                    boolean isLast = ObjectRenderUtil.isLinked(solids[i]) ? (solids[i]
                            .getNextSolidInLink() == null ? false : true) : true;
                    if ((viewOffset2 >= viewOffset1) && isLast) {
                        applyRestrictionRange(viewOffset1, viewOffset2);
                    }
                }
            }
        }
    }

    /**
     * 当点击“确定”或“取消”按钮时被调用。
     * 
     * @param e
     *        与事件有关的事件对象。
     */

    public void actionPerformed(ActionEvent e) {
        // Dispatches by source: OK saves and may clean the document, All and None change the list
        // selection, Cancel just closes.
        Object b = e.getSource();
        if (b == ok) {
            DocumentModel doc = docView.getDocument();

            // The flag and selection are saved, and the dialog is closed before the cleanup prompt
            // appears.
            EditorHelper.setCellFlagB(doc, restrictEnabled);
            saveSelection(doc);
            close();

            if (restrictEnabled) {
                String dialogTitle, exception;
                dialogTitle = "示例套件";
                exception = "该文档可能包含不允许的格式或样式。您是否希望将其删除？";

                // Asks whether to remove disallowed formatting; only a result of 4 proceeds.
                int p = MessageBox.show(dialogTitle, -2, -5, exception);
                if (p == 4) {
                    // prepareFormatting runs once before all five areas.
                    docView.prepareFormatting();
                    long mark = 0;
                    long offset1 = 0;
                    long offset2 = 0;
                    // 依次处理文档的五个区域。
                    for (int i = 0; i < 5; i++) {
                        // Each case passes a fixed area mark to getAreaStart and getAreaEnd; cases
                        // 0 to 2 also process that area's wrapped objects first, cases 3 and 4 do
                        // not.
                        switch (i) {
                        case 0:
                            mark = 0;
                            applyRestrictionToObjects(mark);
                            offset1 = doc.getAreaStart(mark);
                            offset2 = doc.getAreaEnd(mark);
                            if (offset2 > offset1) {
                                applyRestrictionRange(offset1, offset2);
                            }
                            break;
                        case 1:
                            mark = 1152921504606846976L;
                            applyRestrictionToObjects(1152921504606846976L);
                            offset1 = doc.getAreaStart(mark);
                            offset2 = doc.getAreaEnd(mark);
                            // Areas 1 and 2 need a length above 3: start 10 with end 13 is
                            // skipped, end 14 is processed; the other areas need only a positive
                            // length.
                            if (offset2 > offset1 + 3) {
                                applyRestrictionRange(offset1, offset2);
                            }
                            break;
                        case 2:
                            mark = 2305843009213693952L;
                            applyRestrictionToObjects(2305843009213693952L);
                            offset1 = doc.getAreaStart(mark);
                            offset2 = doc.getAreaEnd(mark);
                            if (offset2 > offset1 + 3) {
                                applyRestrictionRange(offset1, offset2);
                            }
                            break;
                        case 3:
                            mark = 3458764513820540928L;
                            offset1 = doc.getAreaStart(mark);
                            offset2 = doc.getAreaEnd(mark);
                            if (offset2 > offset1) {
                                applyRestrictionRange(offset1, offset2);
                            }
                            break;
                        case 4:
                            mark = 4611686018427387904L;
                            offset1 = doc.getAreaStart(mark);
                            offset2 = doc.getAreaEnd(mark);
                            if (offset2 > offset1) {
                                applyRestrictionRange(offset1, offset2);
                            }
                            break;
                        }
                    }
                    docView.setEditName("格式化限制");
                }
            }
            // The callback gets the flag whether or not the cleanup prompt was accepted.
            listener.setEditLimited(restrictEnabled);
            return;
        } else if (b == selectAllButton) {
            // Uses the same styleCount - 1 bound as saveSelection and restoreSelection, then
            // repaints to show the change.
            for (int i = 0; i < styleCount - 1; i++) {
                styleList.setSelected(true, i);
            }

            styleList.repaint();
            return;
        } else if (b == selectNoneButton) {
            for (int i = 0; i < styleCount - 1; i++) {
                styleList.setSelected(false, i);
            }

            styleList.repaint();
            return;
        } else if (b == this.cancel) {
            // Cancel closes without saving the flag or the selection.
            close();
        }
    }
}
