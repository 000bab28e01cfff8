/*
 * Builds and runs one tab of a print/page-setup dialog, with controls for section start and
 * direction, endnote, first-page and odd/even options, header and footer distances, vertical
 * alignment, multi-page mode, pages per booklet and the apply-to scope, plus buttons that open
 * line-number and border dialogs. A caller first calls bindSettings, which stores a
 * TypedValueStore and lays out every control, and then loadSettings, which copies numbered keys
 * from the store into those controls. Each later control event writes its key straight back into
 * the same store, sets boolean key 3 and reloads the preview. saveSettings writes the whole form
 * into a store in one pass, restoreFocus moves focus once to a requested spinner, and
 * releaseControls drops the references.
 */
package app.headerfooter;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.about.TypedValueStore;
import app.editor.input.DocumentViewUtils;
import app.ui.combo.UnitSpinnerPanel;
import doc.measure.units.UnitLabels;

import ui.LayoutMetrics;
import app.dialog.geometry.TableMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel is its own listener: combo boxes and buttons report to actionPerformed, the two
 * spinners report to stateChanged, and the check boxes get this panel in their constructors.
 */
public class PageSetupPanel extends EPanel implements ActionListener, ChangeListener {

    private AppContext2 doc;
    private PrintSetupDialog dialog;
    private TypedValueStore settings;
    /**
     * Becomes true after the first line-number click, so mapCell(settings, 7, 11) runs only on
     * that first click.
     */
    private boolean lineNumberOpened;
    private PreviewPanel preview;
    /**
     * Layout cursor shared by all layout methods; xPos is set once in layoutSectionGroup and
     * reused as the indent of later rows, while yPos keeps growing down the panel.
     */
    private int xPos, yPos;
    /**
     * Cleared while loadSettings selects the apply-to entry, so the action event that this fires
     * does not write key 266 back into the store.
     */
    private boolean listening = true;

    /**
     * Holds a tri-state value read from the store: the check box is built with (state == 2) and
     * (state == 1), and -1 in loadSettings disables it; it is still 0 while the controls are laid
     * out.
     */
    private int endnoteState;

    private int firstPageState;
    private int oddEvenState;

    /**
     * Computed at the start of layoutControls and used as the spinner maximum and as the width of
     * several combos and titles, so it must be set before any of them is built.
     */
    private int contentWidth;

    private ESpinner headerSpinner, footerSpinner;
    private UnitSpinnerPanel headerUnit, footerUnit;
    /**
     * Unit name passed to the unit panels and their conversions, so stored header and footer
     * distances are always in this unit whatever unit is displayed.
     */
    final String unitKey = "磅";

    private EComboBox alignBox, multiPageBox, applyToBox, pagesPerSheetBox, startBox, directionBox;
    private ECheckBox endnoteCheck, firstPageCheck, oddEvenCheck;
    private EButton lineNumberButton, borderButton;
    /**
     * Becomes true once the pages-per-booklet box has been given a stored or chosen value, so
     * switching to a booklet mode later does not reset it to index 1.
     */
    private boolean pagesPerSheetSet = false;

    public PageSetupPanel(AppContext2 app, PrintSetupDialog dialog) {
        this.doc = app;
        this.dialog = dialog;
        setSize(dialog.dialogWidth, TableMetrics.panelHeight);
    }

    /**
     * Must be called before loadSettings, because loadSettings and every event handler use
     * controls that exist only after layoutControls.
     */
    protected void bindSettings(TypedValueStore context) {
        settings = context;

        layoutControls();
    }

    /**
     * The group order matters: layoutPageGroup reads headerUnit.getSpinnerX(), so the
     * header/footer group must be built before it, and each group continues from the yPos left by
     * the one before.
     */
    private void layoutControls() {
        contentWidth = LayoutMetrics.comboWidth + dialog.usableWidth - TableMetrics.columnOffset;

        layoutSectionGroup();

        layoutHeaderFooter();

        layoutPageGroup();

        layoutPageNumberGroup();

        layoutPreview();

        layoutApplyTo();
    }

    private void layoutSectionGroup() {
        xPos = LayoutMetrics.margin;
        new ETitle("节", LayoutMetrics.titleWidth)
                .added(this, xPos, yPos);
        xPos = xPos + LayoutMetrics.margin;
        yPos = LayoutMetrics.lineHeight;
        // the section direction combo is only shown for these locale types
        if (doc.getDocumentManager().getLocaleType() != 1 && doc.getDocumentManager().getLocaleType() != 15) {
            startBox = new EComboBox(new String[]{"接续本页", "新建栏", "新建页", "偶数页", "奇数页"}, 0 + LayoutMetrics.comboWidth);
            startBox.added(this, xPos, yPos, new ELabel("节的起始位置(R):", 'R'),
                    dialog.fontMetrics.stringWidth("节的起始位置(R):") + LayoutMetrics.margin, dialog);
            startBox.addActionListener(this);

            endnoteCheck = new ECheckBox("取消尾注(U)",
                    endnoteState == 2, 'U', dialog, this, endnoteState == 1);
            yPos = yPos + LayoutMetrics.rowHeight;
            endnoteCheck.added(this, xPos, yPos);
        } else {

            // Uses the wider of the two label widths so that both combos in this branch start at
            // the same x position.
            int temp = Math.max(dialog.fontMetrics.stringWidth("节的起始位置(R):"), dialog.fontMetrics.stringWidth("节的方向(C)"));
            startBox = new EComboBox(new String[]{"接续本页", "新建栏", "新建页", "偶数页", "奇数页"}, 0 + LayoutMetrics.comboWidth);
            startBox.added(this, xPos, yPos, new ELabel("节的起始位置(R):", 'R'),
                    temp + LayoutMetrics.margin, dialog);
            startBox.addActionListener(this);

            yPos = yPos + LayoutMetrics.rowHeight;

            directionBox = new EComboBox(new String[]{"从右到左", "从左到右"}, 0 + LayoutMetrics.comboWidth);
            directionBox.added(this, xPos, yPos, new ELabel("节的方向(C)", 'C'),
                    temp + LayoutMetrics.margin, dialog);
            directionBox.addActionListener(this);

            endnoteCheck = new ECheckBox("取消尾注(U)",
                    endnoteState == 2, 'U', dialog, this, endnoteState == 1);
            // In this branch the endnote box sits to the right of the direction combo on the same
            // row rather than on a row of its own.
            endnoteCheck.added(this, xPos + temp + LayoutMetrics.comboWidth + 5 * LayoutMetrics.margin, yPos);
        }
    }

    private void layoutHeaderFooter() {
        yPos = yPos + LayoutMetrics.groupGap;
        new ETitle("页眉页脚", LayoutMetrics.titleWidth)
                .added(this, LayoutMetrics.margin, yPos);

        yPos = yPos + LayoutMetrics.lineHeight;
        firstPageCheck = new ECheckBox("首页不同(P)",
                firstPageState == 2, 'P', dialog, this, firstPageState == 1);

        firstPageCheck.added(this, xPos, yPos);
        oddEvenCheck = new ECheckBox("奇数页与偶数页不同(O)",
                oddEvenState == 2, 'O', dialog, this, oddEvenState == 1);
        oddEvenCheck.added(this, LayoutMetrics.titleWidth / 2, yPos);

        yPos = yPos + LayoutMetrics.groupGap;
        new ELabel("距边界:")
                .added(this, LayoutMetrics.margin, yPos);

        yPos = yPos + LayoutMetrics.lineHeight;
        // Starts from the raw stored value, which loadSettings later replaces with the value
        // converted to the display unit, or with blank when the store holds Double.MIN_VALUE.
        headerSpinner = new ESpinner((float) settings.getDouble(519),
                -1.0, contentWidth, 2, DlgUtility.getUnitName(DlgUtility.getLengthUnit(doc)), this);
        headerSpinner.enableCheck();
        headerSpinner.enableBlank();
        headerUnit = new UnitSpinnerPanel(headerSpinner, -1.0F, UnitLabels.basicUnitNames);
        // Limits the value to 0 to 1584 in the unitKey unit, although the spinner itself was
        // created with -1.0 and contentWidth as its bounds.
        headerUnit.setLimits(0d, 1584d, true, false, 0d, unitKey);
        headerUnit.addWithLabel(this, xPos, yPos, new ELabel("页眉(H):", 'H'),
                LayoutMetrics.labelWidth - LayoutMetrics.margin, dialog);

        yPos = (yPos + LayoutMetrics.lineHeight) + LayoutMetrics.spacing;
        footerSpinner = new ESpinner((float) settings.getDouble(520),
                -1.0, contentWidth, 2, DlgUtility.getUnitName(DlgUtility.getLengthUnit(doc)), this);
        footerSpinner.enableBlank();
        footerSpinner.enableCheck();
        footerUnit = new UnitSpinnerPanel(footerSpinner, -1.0F, UnitLabels.basicUnitNames);
        footerUnit.setLimits(0d, 1584d, true, false, 0d, unitKey);
        footerUnit.addWithLabel(this, xPos, yPos, new ELabel("页脚(F):", 'F'),
                LayoutMetrics.labelWidth - LayoutMetrics.margin, dialog);
    }

    private void layoutPageGroup() {
        yPos = yPos + LayoutMetrics.sectionGap;
        new ETitle("页面", contentWidth + LayoutMetrics.labelWidth)
                .added(this, LayoutMetrics.margin, yPos);

        yPos = yPos + LayoutMetrics.lineHeight;
        int temp = 0 + LayoutMetrics.labelWidth - LayoutMetrics.margin;
        alignBox = new EComboBox(new String[]{"顶端对齐", "居中", "两端对齐", "底端对齐"}, temp);
        alignBox.added(this, xPos, yPos, new ELabel("垂直对齐方式(V):", 'V'),
                -headerUnit.getSpinnerX(), dialog);
        alignBox.addActionListener(this);

    }

    private void layoutPageNumberGroup() {
        yPos = yPos + LayoutMetrics.lineHeight + LayoutMetrics.rowHeight;
        new ETitle("页码范围", contentWidth + LayoutMetrics.labelWidth)
                .added(this, LayoutMetrics.margin, yPos);

        yPos = yPos + LayoutMetrics.lineHeight;

        // temp is the label width of the multi-page row, and temp2 is the width left for the
        // combo, so label and combo together span labelWidth - margin + contentWidth.
        int temp = 0 + LayoutMetrics.labelWidth - LayoutMetrics.margin - 0;
        int temp2 = LayoutMetrics.labelWidth - LayoutMetrics.margin + contentWidth - temp;
        multiPageBox = new EComboBox(new String[]{"普通", "对称页边距", "拼页", "书籍折页", "反向书籍折页"}, temp2);
        multiPageBox.added(this, xPos, yPos, new ELabel("多页(M):", 'M'), temp, dialog);
        multiPageBox.addActionListener(this);

        yPos = yPos + LayoutMetrics.rowHeight + LayoutMetrics.spacing;
        pagesPerSheetBox = new EComboBox(new String[]{"自动", "全部", "4", "8", "12", "16", "20", "24", "28", "32", "36", "40"}, contentWidth);
        pagesPerSheetBox.added(this, xPos, yPos,
                new ELabel("每册中页数(K):", 'K'), LayoutMetrics.labelWidth - LayoutMetrics.margin, dialog);
        pagesPerSheetBox.addActionListener(this);

        temp = 0 + dialog.fontMetrics.stringWidth("行号(N)...") + 2 * LayoutMetrics.margin;
        lineNumberButton = new EButton("行号(N)...", 'N');
        lineNumberButton.added(this, LayoutMetrics.margin, yPos + LayoutMetrics.groupGap + LayoutMetrics.spacing, temp, dialog);

        lineNumberButton.addActionListener(this);

        // Mode 3 disables the line-number button.
        if (doc.mode == 3) {
            lineNumberButton.setEnabled(false);
        }

        temp = 0 + dialog.fontMetrics.stringWidth("边框(B)...") + 2 * LayoutMetrics.margin;
        borderButton = new EButton("边框(B)...", 'B');
        borderButton.added(this, LayoutMetrics.margin + lineNumberButton.getWidth() + LayoutMetrics.buttonGap, yPos + LayoutMetrics.groupGap + LayoutMetrics.spacing, temp, dialog);

        // The border button is disabled only when an active editor exists and
        // EditorHelper.isCellEnabled returns true for its caret; with no active editor it stays
        // enabled.
        boolean flag = false;
        TextEditor v = DocumentViewUtils.getActiveEditor(doc);
        if (v != null) {
            flag = EditorHelper.isCellEnabled(v.getCaret());
        }

        borderButton.setEnabled(!flag);
        borderButton.addActionListener(this);
    }

    private void layoutPreview() {
        preview = new PreviewPanel("预览", TableMetrics.previewWidth,
                TableMetrics.previewHeight, this.settings);

        // Placed at a fixed DPI-scaled y position beside the form rather than at the shared yPos
        // cursor.
        preview.added(this, dialog.usableWidth, UIConstants.DPIAdjust(126));
    }

    private void layoutApplyTo() {
        // The apply-to choices come from object key 777 in the store, so the store must hold a
        // String array there before layout.
        applyToBox = new EComboBox((String[]) settings.getObject(777),
                TableMetrics.applyComboWidth);
        applyToBox.added(this, dialog.usableWidth, UIConstants.DPIAdjust(253),
                new ELabel("应用于(Y):", 'Y'), -1, dialog);
        applyToBox.addActionListener(this);
    }

    /**
     * Also replaces the bound store, so later events write into this context rather than the one
     * given to bindSettings.
     */
    protected void loadSettings(TypedValueStore context) {

        settings = context;
        startBox.setSelectedIndex(settings.getInt(267));
        if (directionBox != null) {
            if (settings.getInt(268) != -1) {
                // Stored direction 0 selects index 1 and any other value except -1 selects index
                // 0; -1 leaves the combo blank.
                directionBox.setSelectedIndex(settings.getInt(268) == 0 ? 1 : 0);
            } else {
                directionBox.setSelectedIndex(-1);
            }
        }
        endnoteState = settings.getInt(288);
        if (endnoteState == -1) {
            endnoteCheck.setEnabled(false);
        } else {
            endnoteCheck.setState(endnoteState);
        }
        firstPageState = settings.getInt(289);
        firstPageCheck.setState(firstPageState);
        oddEvenState = settings.getInt(290);
        oddEvenCheck.setState(oddEvenState);

        // Double.MIN_VALUE in keys 519 and 520 means no single value, and the spinner is set to
        // blank instead of a number.
        if (settings.getDouble(519) == Double.MIN_VALUE) {
            headerSpinner.setValue(null);
        } else {
            headerSpinner.setValue(DlgUtility.toDisplayUnit((float) settings.getDouble(519), DlgUtility.getLengthUnit(doc)));
        }
        if (settings.getDouble(520) == Double.MIN_VALUE) {
            footerSpinner.setValue(null);
        } else {
            footerSpinner.setValue(DlgUtility.toDisplayUnit((float) settings.getDouble(520), DlgUtility.getLengthUnit(doc)));
        }
        alignBox.setSelectedIndex(alignFromSetting(settings.getInt(265)));
        // The listener is detached so this programmatic selection does not fire actionPerformed
        // and run the multi-page handling, which could swap page size and margins.
        multiPageBox.removeActionListener(this);
        multiPageBox.setSelectedIndex(settings.getInt(269));
        multiPageBox.addActionListener(this);

        // Only indexes above 2 (the two book-fold modes) show the pages-per-booklet box; for
        // example index 3 shows it and restores key 270, while index 2 hides it.
        if (multiPageBox.getSelectedIndex() > 2) {
            pagesPerSheetBox.setVisible(true);
            pagesPerSheetBox.setSelectedIndex(settings.getInt(270));
            pagesPerSheetSet = true;
        } else {
            pagesPerSheetBox.setVisible(false);
        }

        listening = false;
        applyToBox.setSelectedIndex(this.settings.getInt(266));
        // Apply-to is locked for booklet modes, which matches actionPerformed, where those modes
        // also force the scope to the whole document.
        if (settings.getInt(269)> 2) {
            applyToBox.setEnabled(false);
        }else {
            applyToBox.setEnabled(true);
        }
        listening = true;

        preview.loadAttributes(this.settings);

        // State 3 also disables the apply-to, section-start and multi-page combos, overriding the
        // enable choice made just above.
        if (doc.getState() == 3) {
            applyToBox.setEnabled(false);
            startBox.setEnabled(false);
            multiPageBox.setEnabled(false);
        }

        preview.repaint();
    }

    /**
     * Maps combo index to stored value: 0 to 0, 1 to 1, 2 to 3, 3 to 2, and anything else,
     * including -1 for no selection, to 0; for example choosing index 2 stores 3.
     */
    private int alignToSetting(int align_id) {
        switch (align_id) {

            default:
                return 0;

            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 2;
        }
    }

    /**
     * Uses the same table as alignToSetting, which is its own inverse, so a stored 3 comes back as
     * index 2 and a round trip keeps the selection.
     */
    private int alignFromSetting(int aligh_id) {
        switch (aligh_id) {
            default:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 2;
        }
    }

    /**
     * Writes the current form into the given context and sets key 3; unlike the event handlers it
     * does not touch the preview.
     */
    protected void saveSettings(TypedValueStore context) {
        context.setBoolean(3, true);
        context.setInt(267, startBox.getSelectedIndex());
        if (directionBox != null) {
            if (directionBox.getSelectedIndex() != -1) {
                context.setInt(268, directionBox.getSelectedIndex() == 1 ? 0 : 1);
            } else {
                context.setInt(268, -1);
            }
        }
        context.setInt(288, endnoteCheck.getState());
        context.setInt(289, firstPageCheck.getState());
        context.setInt(290, oddEvenCheck.getState());

        // A header or footer distance is written only when the context does not already hold the
        // Double.MIN_VALUE marker, so a blank value stays blank.
        if (context.getDouble(519) != Double.MIN_VALUE) {
            context.setDouble(519,
                    DlgUtility.roundUnit((float) headerUnit.convertUnitValue(unitKey)));
        }
        if (context.getDouble(520) != Double.MIN_VALUE) {
            context.setDouble(520,
                    DlgUtility.roundUnit((float) footerUnit.convertUnitValue(unitKey)));
        }
        context.setInt(265, alignToSetting(alignBox.getSelectedIndex()));
        context.setInt(269, multiPageBox.getSelectedIndex());
        // Key 270 is saved even when the pages-per-booklet box is hidden, in which case its
        // current index is stored unchanged.
        context.setInt(270, pagesPerSheetBox.getSelectedIndex());
    }

    /**
     * Key 284 names the field to focus (7 for header, 8 for footer, any other value for none);
     * clearing key 284 and boolean key 11 afterwards means the request is carried out only once.
     */
    protected void restoreFocus(TypedValueStore context) {
        switch (context.getInt(284)) {
            case 7:
                headerSpinner.getEditor().requestFocus();
                break;
            case 8:
                footerSpinner.getEditor().requestFocus();
                break;
        }
        context.setBoolean(11, false);
        context.setInt(284, 0);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == lineNumberButton) {
            if (!lineNumberOpened) {
                dialog.getHandler().mapCell(settings, 7, 11);
            }
            final PrintSetupDialog editing = dialog;
            // The Dispatch object is built with the dialog and the bound store and is not kept in
            // any field.
            new Dispatch(editing, settings);
            lineNumberOpened = true;
            return;
        }

        if (src == borderButton) {
            // When mapCell returns non-null, the dialog switches to tab 2 and closes before the
            // border dialog is opened on the active editor; the return skips the preview refresh
            // at the end.
            if (dialog.getHandler().mapCell(settings, 7, 0) != null) {
                dialog.setSelectedTab(2);
                dialog.close();
            }
            TextEditor v = EditorHelper.getActiveEditor(doc);
            if (v != null) {
                v.openBorderDialog(doc);
            }
            return;
        }

        // 节的起始位置
        if (src == startBox) {
            settings.setInt(267, startBox.getSelectedIndex());
        } else if (src == directionBox) {
            // 节的方向
            if (directionBox.getSelectedIndex() != -1) {
                settings.setInt(268, directionBox.getSelectedIndex() == 1 ? 0 : 1);
            } else {
                settings.setInt(268, -1);
            }
        } else if (src == alignBox) {
            settings.setInt(265,
                    alignToSetting(alignBox.getSelectedIndex()));
        } else if (src == applyToBox && listening) {
            settings.setInt(266, applyToBox.getSelectedIndex());
        }else if (src == multiPageBox) {
            int selection = multiPageBox.getSelectedIndex();
            // Nothing happens when the stored value already matches, so a repeated event cannot
            // run the page swap below twice.
            if (selection == settings.getInt(269)) {
                return;
            }
            settings.setInt(269, selection);

            // Any mode other than 0 resets key 258: mode 1 in fixed mode stores 2 and every other
            // case stores 0, while mode 0 leaves key 258 as it is.
            if (selection != 0) {
                if (selection == 1 && dialog.isFixedMode()) {
                    settings.setInt(258, 2);
                } else {
                    settings.setInt(258, 0);
                }
            }

            if ( selection > 2) {
                pagesPerSheetBox.setVisible(true);
                if (!pagesPerSheetSet) {
                    pagesPerSheetBox.setSelectedIndex(1);
                }

                applyToBox.setEnabled(false);
                // Selecting this entry fires an apply-to event while listening is true, so key 266
                // is updated to match.
                applyToBox.setSelectedItem("整篇文档");

                // With more than one section, the section start is cleared both in the combo and
                // in key 267.
                if (dialog.getHandler().isMultiSection()) {
                    startBox.setSelectedIndex(-1);
                    settings.setInt(267, -1);
                }

                // swap page width/height and rotate the four margins
                if(settings.getInt(285) == 1){
                    settings.setBoolean(2, true);
                    settings.setInt(285, 0);

                    double  temp;
                    temp = settings.getDouble(513);
                    settings.setDouble(513, settings.getDouble(512));
                    settings.setDouble(512, temp);

                    double left, right, top, bottom;
                    left = settings.getDouble(514);
                    right = settings.getDouble(515);
                    top = settings.getDouble(516);
                    bottom = settings.getDouble(517);

                    settings.setDouble(514, top);
                    settings.setDouble(515, bottom);
                    settings.setDouble(516, right);
                    settings.setDouble(517, left);
                    // The other tab rereads the store only when its preview exists, so it shows
                    // the swapped size and margins.
                    if(dialog.pagePanel.previewPanel != null){
                        dialog.pagePanel.updateFromAttributes(this.settings);
                    }
                }
            } else {
                pagesPerSheetBox.setVisible(false);
                applyToBox.setEnabled(true);
            }
        } else if (src == pagesPerSheetBox) {
            settings.setInt(270, pagesPerSheetBox.getSelectedIndex());
            pagesPerSheetSet = true;
        } else if (src == endnoteCheck) {
            settings.setInt(288, endnoteCheck.getState());
        } else if (src == firstPageCheck) {
            settings.setInt(289, firstPageCheck.getState());
        } else if (src == oddEvenCheck) {
            settings.setInt(290, oddEvenCheck.getState());
        }

        // Every branch that does not return early reaches this point, including an apply-to event
        // ignored because listening is false, so key 3 is set and the preview is redrawn.
        settings.setBoolean(3, true);
        preview.loadAttributes(this.settings);
        preview.repaint();
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        Object src = evt.getSource();

        // Values are converted to the unitKey unit and rounded before being stored; unlike
        // saveSettings this writes even if the key held the Double.MIN_VALUE marker.
        if (src == headerSpinner) {
            settings.setDouble(519,
                    DlgUtility.roundUnit((float) headerUnit.convertUnitValue(unitKey)));
        } else if (src == footerSpinner) {
            settings.setDouble(520,
                    DlgUtility.roundUnit((float) footerUnit.convertUnitValue(unitKey)));
        }

        settings.setBoolean(3, true);
        preview.loadAttributes(settings);
        preview.repaint();
    }

    /**
     * After this the handlers would dereference null fields, so it must be called only after this
     * panel stops receiving events; the preview releases its own resources first.
     */
    protected void releaseControls() {
        dialog = null;
        settings = null;
        pagesPerSheetBox = null;
        multiPageBox = null;
        alignBox = null;
        directionBox = null;
        startBox = null;
        applyToBox = null;
        oddEvenCheck = null;
        firstPageCheck = null;
        endnoteCheck = null;
        footerSpinner = null;
        headerSpinner = null;
        if (preview != null) {
            preview.release();
            preview = null;
        }
        borderButton = null;
        lineNumberButton = null;
    }

    /**
     * The four getters let the owning dialog reach these controls directly; each returns null
     * before layout or after releaseControls.
     */
    public EComboBox getApplyToBox() {
        return applyToBox;
    }

    public EComboBox getStartBox() {
        return startBox;
    }

    public EComboBox getMultiPageBox() {
        return multiPageBox;
    }

    public EButton getLineNumberButton() {
        return lineNumberButton;
    }
}
