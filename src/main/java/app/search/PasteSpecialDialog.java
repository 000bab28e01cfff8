/*
 * Shows a modal paste-special dialog for a spreadsheet view and turns the user's choices into a
 * call to ClipItemFactory. The constructor runs initControls, which calls layoutPanels to create
 * and place the paste-type and operation radio groups and the two check boxes. initControls then
 * adds the link, OK and cancel buttons below them and sets which controls are enabled from the
 * clipboard contents and the permissions. While the dialog is open, selected reacts to the paste
 * group by toggling the operation buttons, and actionPerformed closes the dialog and either pastes
 * with the chosen group indices or pastes a link. The radio button and check box fields are shared
 * by layoutPanels, initControls and selected, so layoutPanels must run before any of them is read.
 */
package app.search;

import app.sheet.paste.ClipItemFactory;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.filter.view.DataValidation;
import emo.doors.CellRange;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.link.ClipItem;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class PasteSpecialDialog extends EDialog implements ActionListener, EButtonGroupListener
{
    /**
     * View from which the dialog reads the clipboard, selection, permissions and auto-calculate
     * state, and which it passes to the paste calls.
     */
    private SpreadsheetView sheet;
    private ERadioButton noneOpButton;
    private ERadioButton multiplyOpButton;
    private ERadioButton addOpButton;
    private ERadioButton divideOpButton;
    private ERadioButton subtractOpButton;
    /**
     * Placed on the panel only when noLink is false; otherwise it holds a placeholder that is
     * never added but still gets the listener and the enabled state set below.
     */
    private EButton linkButton;
    private ECheckBox skipBlanksCheck;
    private ECheckBox transposeCheck;
    /**
     * True when the constructor's variant is 0, which suppresses the visible link button; any
     * other variant keeps it.
     */
    private boolean noLink;
    /**
     * Set when the copied block intersects the filter found through the source document's style
     * entry; from then on selected also manages the skip-blanks and transpose check boxes.
     */
    private boolean overlapsLink;
    /**
     * Indices follow the add order in layoutPanels, by radio variable: 0 all, 1 formula, 2 value,
     * 3 format, 4 comment, 5 validation, 6 border, 7 column width, 8 value and format.
     */
    private EButtonGroup pasteGroup;
    /**
     * Indices follow the add order, not the screen position: 0 none, 1 add, 2 subtract, 3
     * multiply, 4 divide.
     */
    private EButtonGroup operationGroup;
    /**
     * Static, so the value returned by init is kept after a dialog closes and is passed back in
     * when the next one is built.
     */
    private static int layoutState;

    /**
     * Builds and configures every control before show is called, so the enabled states are settled
     * before the dialog appears.
     */
    public PasteSpecialDialog(Frame parent, SpreadsheetView spreadsheet, int variant)
    {
        super(parent, true);
        this.sheet = spreadsheet;
        this.noLink = variant == 0;
        initControls();
        this.show();
    }

    /**
     * Builds the controls through layoutPanels, then sets their enabled state from the clipboard
     * and permissions, and finally hands the computed width and height to init.
     */
    private void initControls()
    {
        // The widest left-column label plus the widest right-column label plus a gap gives the
        // width needed for two columns of controls.
        int labelWidth = this.measureLabels(true);
        int columns = labelWidth + this.measureLabels(false) + LayoutMetrics.columnGap;
        // The width never drops below room for three buttons, two indents and a third of a button;
        // with a button width of 75 and an indent of 10, for example, this floor is 225 + 20 + 25
        // = 270.
        if (columns < LayoutMetrics.buttonWidth * 3 + LayoutMetrics.indent * 2 + LayoutMetrics.buttonWidth / 3)
        {
            columns = LayoutMetrics.buttonWidth * 3 + LayoutMetrics.indent * 2 + LayoutMetrics.buttonWidth / 3;
        }

        columns += UIConstants.DPIAdjust(20);
        // Creates the radio buttons and check boxes used below and returns the y just under the
        // check box row, where the button row goes.
        int bottomY = this.layoutPanels(columns);
        if (!this.noLink)
        {
            this.linkButton = new EButton("\u533a\u57df\u94fe\u63a5(L)", (char) 76, this.panel, 0, bottomY,
                    Math.max(LayoutMetrics.buttonWidth,
                            EBeanUtilities.getTextWidth("\u533a\u57df\u94fe\u63a5(L)", UIConstants.FONT, 0, 0) + LayoutMetrics.margin), this);
        }
        else
        {
            // The placeholder keeps linkButton non-null, so the listener and setEnabled calls
            // below need no null checks.
            this.linkButton = new EButton(null, (char) '\u6324');
        }

        this.linkButton.addActionListener(this);
        // Only a clip whose assistant is a sheet document with a print-settings source can be
        // linked; in every other case the link button ends up disabled.
        ClipItem clipItem = this.sheet.getAppContext().getClipBoard().getClipItem(this.sheet.getAppContext(), 0);
        SheetDocument sourceDoc = (SheetDocument) clipItem.getAssistant();
        if (sourceDoc != null && sourceDoc.getPrintSettings().getSource() != null)
        {
            // Linking needs a writable source, exactly one selected range in the active sheet, and
            // a source whose name is not ClipItem.
            this.linkButton.setEnabled(!sourceDoc.isReadOnly() && this.sheet.getActiveSheet().getSelectionList().size() == 1 && !"ClipItem".equals(sourceDoc.getPrintSettings().getSource().getName()));
            TableStyleManager style = (TableStyleManager) sourceDoc.getPrintSettings().findEntry(10);
            SheetModel2 model = sourceDoc.getCursor();
            if (style != null && model != null)
            {
                // The source block is rebuilt from these document values: row total 3 and page
                // count 4 give rows 3 to 6, and column total 2 with first row 5 gives columns 2 to
                // 6.
                int topRow = sourceDoc.getRowTotal();
                int leftCol = sourceDoc.getColumnTotal();
                int bottomRow = topRow + sourceDoc.getPageCount() - 1;
                int rightCol = leftCol + sourceDoc.getFirstRow() - 1;
                AutoFilter filter = style.findCellAt(model, topRow, leftCol, bottomRow, rightCol);
                // When the found filter overlaps this block, transpose starts disabled and
                // overlapsLink passes control of its later state to selected.
                if (filter != null && new CellRange(topRow, leftCol, bottomRow, rightCol).intersects(filter.getRange()))
                {
                    this.transposeCheck.setEnabled(false);
                    this.overlapsLink = true;
                }
            }
        }
        else
        {
            this.linkButton.setEnabled(false);
        }

        // This check comes after the clipboard checks, so it overrides the enabled state they set
        // for the link button.
        if (!this.sheet.getAppContext().getPermissions().isEnabled(992))
        {
            this.noneOpButton.setEnabled(false);
            this.multiplyOpButton.setEnabled(false);
            this.addOpButton.setEnabled(false);
            this.divideOpButton.setEnabled(false);
            this.subtractOpButton.setEnabled(false);
            this.skipBlanksCheck.setEnabled(false);
            this.transposeCheck.setEnabled(false);
            this.linkButton.setEnabled(false);
        }

        // Cancel's right edge sits at the dialog width and OK sits one button width plus a margin
        // to its left, both on the same row as the link button.
        this.cancel = new EButton("\u53d6\u6d88", this.panel, columns - LayoutMetrics.buttonWidth, bottomY, this);
        this.ok = new EButton("\u786e\u5b9a", this.panel, columns - LayoutMetrics.buttonWidth * 2 - LayoutMetrics.margin, bottomY, this);
        this.ok.addActionListener(this);
        // When UIConstants.OS is 1 the button row gets three extra scaled pixels before the total
        // height is handed to init.
        bottomY += LayoutMetrics.buttonHeight + (UIConstants.OS == 1 ? UIConstants.DPIAdjust(3) : 0);
        this.layoutState = this.init(this.layoutState, columns, bottomY);
    }

    /**
     * Only pasteGroup reports here, because operationGroup is built with a null listener; each
     * call sets all five operation buttons from the new index alone, so their state depends only
     * on the current paste type.
     */
    public void selected(EButtonGroup source, int id)
    {
        // 运算只对全部、公式、数值、边框除外、数值和格式可用
        if (id == 0 || id == 1 || id == 2 || id == 6 || id == 8)
        {
            this.noneOpButton.setEnabled(true);
            this.addOpButton.setEnabled(true);
            this.subtractOpButton.setEnabled(true);
            this.multiplyOpButton.setEnabled(true);
            this.divideOpButton.setEnabled(true);
        }
        else
        {
            this.noneOpButton.setEnabled(false);
            this.addOpButton.setEnabled(false);
            this.subtractOpButton.setEnabled(false);
            this.multiplyOpButton.setEnabled(false);
            this.divideOpButton.setEnabled(false);
        }

        // Only when the source overlaps a filter: skip blanks and transpose are enabled for every
        // paste type except all (0) and border (6).
        if (this.overlapsLink)
        {
            if (id != 0 && id != 6)
            {
                this.skipBlanksCheck.setEnabled(true);
                this.transposeCheck.setEnabled(true);
            }
            else
            {
                this.skipBlanksCheck.setEnabled(false);
                this.transposeCheck.setEnabled(false);
            }
        }
    }

    /**
     * The dialog closes first for every event, so cancel needs no branch of its own, and a null
     * event only closes it.
     */
    public void actionPerformed(ActionEvent event)
    {
        this.close();
        if (event != null)
        {
            Object source = event.getSource();
            if (source == this.ok)
            {
                SheetModel2 model = this.sheet.getActiveSheet();
                if (model == null)
                {
                    return;
                }

                // The auto-calculate flag is read before the paste and written back afterwards, so
                // the view ends with the setting it had before pasteSpecial ran.
                boolean autoCalc = this.sheet.isAutoCalculate();
                // The busy indicator covers only the reading of the selected indices and the
                // selection list, and it is gone before the paste starts.
                this.sheet.getBusyIndicator().show(25, 0);
                int[] columns = this.sheet.getSelectedIndices();
                Vector selection = model.getSelectionList();
                this.sheet.getBusyIndicator().dispose();
                // Both group indices are passed as they are, so their meaning is fixed by the add
                // order in layoutPanels.
                ClipItemFactory.pasteSpecial(this.sheet, model, columns, selection, this.pasteGroup.getSelectIndex(), this.operationGroup.getSelectIndex(),
                        this.skipBlanksCheck.isSelected(), this.transposeCheck.isSelected());
                this.sheet.setAutoCalculate(autoCalc);
            }
            else if (source == this.linkButton)
            {
                ClipItemFactory.pasteLink(this.sheet);
            }
        }
    }

    /**
     * Returns the widest of a fixed set of label widths in UIConstants.FONT: the left-column
     * labels when targetLabels is true, the right-column ones otherwise. The strings repeat the
     * labels used in layoutPanels, leading space included, so a label changed there should be
     * changed here too.
     */
    private int measureLabels(boolean targetLabels)
    {
        int maxWidth = 0;
        int labelWidth;
        if (targetLabels)
        {
            labelWidth = EBeanUtilities.getTextWidth(" \u5168\u90e8(A)", UIConstants.FONT, 0, 0);
            // Running maximum: keeps the larger of the stored width and the width just measured.
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u516c\u5f0f(F)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u6570\u503c(V)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u683c\u5f0f(T)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u65e0(O)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u52a0(D)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u51cf(S)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u8df3\u8fc7\u7a7a\u767d\u5355\u5143\u683c(B)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
        }
        else
        {
            labelWidth = EBeanUtilities.getTextWidth(" \u6279\u6ce8(C)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u6709\u6548\u6027\u9a8c\u8bc1(N)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u8fb9\u6846\u9664\u5916(X)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u5217\u5bbd(W)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u4e58(M)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u9664(I)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
            labelWidth = EBeanUtilities.getTextWidth(" \u8f6c\u7f6e(E)", UIConstants.FONT, 0, 0);
            maxWidth = maxWidth >= labelWidth ? maxWidth : labelWidth;
        }

        return maxWidth;
    }

    /**
     * Creates all paste and operation controls, lays them out in two columns on this.panel,
     * enables the comment and validation choices from the clipboard, and fills both groups; the
     * returned y is the top of the button row.
     */
    private int layoutPanels(int columns)
    {
        this.setTitle("\u7535\u5b50\u8868\u683c\u4e2d\u7684\u9009\u62e9\u6027\u7c98\u8d34");
        ETitle pasteGroupTitle = new ETitle("\u7c98\u8d34", columns);
        ETitle opGroupTitle = new ETitle("\u8fd0\u7b97", columns);
        ETitle spaceTitle = new ETitle("", columns);
        ERadioButton allRadio = new ERadioButton(" \u5168\u90e8(A)", true, (char) 65);
        ERadioButton commentRadio = new ERadioButton(" \u6279\u6ce8(C)", false, (char) 67);
        ERadioButton formulaRadio = new ERadioButton(" \u516c\u5f0f(F)", false, (char) 70);
        ERadioButton validationRadio = new ERadioButton(" \u6709\u6548\u6027\u9a8c\u8bc1(N)", false, (char) 110);
        ERadioButton valueRadio = new ERadioButton(" \u6570\u503c(V)", false, (char) 86);
        ERadioButton borderRadio = new ERadioButton(" \u8fb9\u6846\u9664\u5916(X)", false, (char) 120);
        ERadioButton formatRadio = new ERadioButton(" \u683c\u5f0f(T)", false, (char) 116);
        ERadioButton columnWidthRadio = new ERadioButton(" \u5217\u5bbd(W)", false, (char) 87);
        ERadioButton valueFormatRadio = new ERadioButton(" \u6570\u503c\u548c\u683c\u5f0f(R)", false, (char) 82);
        this.noneOpButton = new ERadioButton(" \u65e0(O)", true, (char) 111);
        this.multiplyOpButton = new ERadioButton(" \u4e58(M)", false, (char) 77);
        this.addOpButton = new ERadioButton(" \u52a0(D)", false, (char) 100);
        this.divideOpButton = new ERadioButton(" \u9664(I)", false, (char) 105);
        this.subtractOpButton = new ERadioButton(" \u51cf(S)", false, (char) 115);
        this.skipBlanksCheck = new ECheckBox(" \u8df3\u8fc7\u7a7a\u767d\u5355\u5143\u683c(B)", false, (char) 98, this);
        this.transposeCheck = new ECheckBox(" \u8f6c\u7f6e(E)", false, (char) 101, this);
        this.pasteGroup = new EButtonGroup(8, this, this.ok, this);
        this.operationGroup = new EButtonGroup(5, this, this.ok, null);
        // Right-column x: the widest right label is placed so that it ends rightInset short of the
        // total width, which right-aligns that column.
        int xBase = columns - this.measureLabels(false) - LayoutMetrics.rightInset;
        int rowY = 0;
        // Each row moves rowY down by rowHeight; with a row height of 24 the rows sit at 0, 24, 48
        // and so on, which puts the check box row at 11 × 24 = 264.
        pasteGroupTitle.added(this.panel, 0, rowY);
        rowY += LayoutMetrics.rowHeight;
        allRadio.added(this.panel, LayoutMetrics.indent, rowY);
        commentRadio.added(this.panel, xBase, rowY);
        rowY += LayoutMetrics.rowHeight;
        formulaRadio.added(this.panel, LayoutMetrics.indent, rowY);
        validationRadio.added(this.panel, xBase, rowY);
        rowY += LayoutMetrics.rowHeight;
        valueRadio.added(this.panel, LayoutMetrics.indent, rowY);
        borderRadio.added(this.panel, xBase, rowY);
        rowY += LayoutMetrics.rowHeight;
        formatRadio.added(this.panel, LayoutMetrics.indent, rowY);
        columnWidthRadio.added(this.panel, xBase, rowY);
        rowY += LayoutMetrics.rowHeight;
        valueFormatRadio.added(this.panel, LayoutMetrics.indent, rowY);
        rowY += LayoutMetrics.rowHeight;
        opGroupTitle.added(this.panel, 0, rowY);
        rowY += LayoutMetrics.rowHeight;
        this.noneOpButton.added(this.panel, LayoutMetrics.indent, rowY);
        this.multiplyOpButton.added(this.panel, xBase, rowY);
        rowY += LayoutMetrics.rowHeight;
        this.addOpButton.added(this.panel, LayoutMetrics.indent, rowY);
        this.divideOpButton.added(this.panel, xBase, rowY);
        rowY += LayoutMetrics.rowHeight;
        this.subtractOpButton.added(this.panel, LayoutMetrics.indent, rowY);
        rowY += LayoutMetrics.rowHeight;
        spaceTitle.added(this.panel, LayoutMetrics.indent + UIConstants.DPIAdjust(4),
                rowY);
        rowY += LayoutMetrics.rowHeight;
        this.skipBlanksCheck.added(this.panel, LayoutMetrics.indent + UIConstants.DPIAdjust(2), rowY);
        this.transposeCheck.added(this.panel, xBase, rowY);
        // The last step uses the control height plus the section gap instead of rowHeight, leaving
        // space before the button row that initControls adds.
        rowY += LayoutMetrics.controlHeight + LayoutMetrics.sectionGap;
        ClipItem clipItem = this.sheet.getAppContext().getClipBoard().getClip(this.sheet.getAppContext());
        SheetDocument sourceDoc = null;
        // The assistant is used as a sheet document only when the clip's source object type is 0;
        // otherwise comment and validation keep their default enabled state.
        if (clipItem.getSourceObjectType() == 0)
        {
            sourceDoc = (SheetDocument) clipItem.getAssistant();
        }

        if (sourceDoc != null)
        {
            // Comments need a source that has comments and exactly one selected index; validation
            // needs an unprotected sheet and a source block that intersects a validation range.
            commentRadio.setEnabled(sourceDoc.hasComments() && this.sheet.getSelectedIndices().length == 1);
            validationRadio.setEnabled(!this.sheet.isProtected() && DataValidation.intersectsValidationRange(sourceDoc.getCursor(), sourceDoc.getRowTotal(),
                    sourceDoc.getColumnTotal(), sourceDoc.getPageCount(), sourceDoc.getFirstRow()));
        }

        // The add order fixes the indices that selected receives and that actionPerformed passes
        // on, so reordering these lines changes what those numbers mean.
        this.pasteGroup.add(allRadio);
        this.pasteGroup.add(formulaRadio);
        this.pasteGroup.add(valueRadio);
        this.pasteGroup.add(formatRadio);
        this.pasteGroup.add(commentRadio);
        this.pasteGroup.add(validationRadio);
        this.pasteGroup.add(borderRadio);
        this.pasteGroup.add(columnWidthRadio);
        this.pasteGroup.add(valueFormatRadio);
        // Index 0 is the first button added, so the dialog opens with all selected here and none
        // in the operation group.
        this.pasteGroup.setSelectIndex(0);
        this.operationGroup.add(this.noneOpButton);
        this.operationGroup.add(this.addOpButton);
        this.operationGroup.add(this.subtractOpButton);
        this.operationGroup.add(this.multiplyOpButton);
        this.operationGroup.add(this.divideOpButton);
        this.operationGroup.setSelectIndex(0);
        return rowY;
    }
}
