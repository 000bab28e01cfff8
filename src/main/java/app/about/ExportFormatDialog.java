/*
 * Shows a dialog that asks which file format a document should be sent in, then records the choice
 * in the context's options. The constructors build the label strings and, for modes 100 and 101,
 * the format lists, then call layoutComponents and show the dialog. layoutComponents sizes the
 * dialog from measured text and stacks radio buttons, checkboxes and OK/Cancel buttons, with the
 * set and order depending on formatMode. actionPerformed handles radio clicks and OK: it reads the
 * group's selected index, maps it onto allFormats in modes 100 and 101, and stores the send
 * settings. Callers read getSelectedIndex and isConfirmed once the dialog has closed.
 */
package app.about;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import g.a9.view.DocumentPanel;

import ui.LayoutMetrics;
import ui.send.SendDialogMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class ExportFormatDialog extends EDialog implements ActionListener {

    private AppContext2 document;

    /**
     * Selects the layout: 100 gives the template-style list, 101 the spreadsheet list, 1 the Word
     * list, and any other value gives the general Office list. The first constructor leaves it at
     * 0.
     */
    private int formatMode;

    /**
     * Static, so every instance passes the previous dialog's value to init and keeps the returned
     * value for the next one.
     */
    private static int savedPosition;

    /**
     * Used both for init and to centre the OK and Cancel buttons; it is never below
     * SendDialogMetrics.MIN_WIDTH.
     */
    private int dialogWidth;

    /**
     * Used as the dialog height. Every mode except 100 keeps DEFAULT_HEIGHT; mode 100 replaces it
     * with a height computed from its last radio row.
     */
    private int contentBottom = SendDialogMetrics.DEFAULT_HEIGHT;

    /**
     * Filled only in modes 100 and 101. A position in this list is what gets stored as the send
     * format in those modes. Index 5 is the same value that is written when the don't-remind box
     * is unticked.
     */
    private String[] allFormats;

    /**
     * Mode 100 labels, looked up by the radio group's selected index to find the matching
     * allFormats position.
     */
    private String[] templateFormats;

    /**
     * Mode 101 labels, looked up by the radio group's selected index in the same way as
     * templateFormats.
     */
    private String[] sheetFormats;

    private ELabel iconLabel;

    private ELabel promptLabel;

    private ERadioButton eioRadio;

    private ERadioButton secondRadio;

    private ERadioButton thirdRadio;

    private ERadioButton fourthRadio;

    private ERadioButton fifthRadio;

    private EButtonGroup radioGroup;

    private ECheckBox currentDocOnlyBox;

    private ECheckBox dontRemindBox;

    private ImageIcon icon;

    private String officeFormat;

    private String mixedFormat;

    /**
     * Position of the checked radio within radioGroup. It is refreshed on every action event, not
     * only when OK is pressed.
     */
    private int selectedIndex;

    /**
     * Becomes true only on OK. It is reset to false if the user answers the warning box with 1.
     */
    private boolean confirmed;

    /**
     * Leaves formatMode at 0, so the general Office layout is built. show() is called at the end,
     * so a modal dialog blocks construction until it closes.
     */
    public ExportFormatDialog(Frame frame, boolean modal, AppContext2 document) {
        super(frame, modal);
        setTitle("DemoSuite");
        this.document = document;
        // When getApplicationType returns -1, both option labels list all three Office extensions
        // instead of a single generic name.
        officeFormat = document.getApplicationType() != -1 ? "Microsoft Office 格式(A)"
                : "全部 Microsoft Office 格式(*.doc;*.xls;*.ppt)(A)";
        mixedFormat = document.getApplicationType() != -1 ? "DemoSuite 格式和 Microsoft Office 格式(I)"
                : "DemoSuite 格式和全部 Microsoft Office 格式(I)";
        layoutComponents();
        show();
    }

    public ExportFormatDialog(Frame frame, boolean modal, int formatMode,
            AppContext2 document) {
        super(frame, modal);
        setTitle("DemoSuite");
        this.formatMode = formatMode;
        this.document = document;
        officeFormat = document.getApplicationType() != -1 ? "Microsoft Office 格式(A)"
                : "全部 Microsoft Office 格式(*.doc;*.xls;*.ppt)(A)";
        mixedFormat = document.getApplicationType() != -1 ? "DemoSuite 格式和 Microsoft Office 格式(I)"
                : "DemoSuite 格式和全部 Microsoft Office 格式(I)";
        // The format lists exist only for modes 100 and 101. Elsewhere allFormats stays null, and
        // indexOf treats a null list as no match.
        if (formatMode == 100 || formatMode == 101) {
            allFormats = new String[] { "DemoSuite 格式(*.eio)(E)",
                    officeFormat, mixedFormat, "Adobe PDF 格式(*.pdf)(P)",
                    "版式信息方式(T)", "按照用户选择类型" };
            if (formatMode == 100) {
                templateFormats = new String[] { "DemoSuite 格式(*.eio)(E)",
                        "DemoSuite 模板格式(*.eit)(T)", "Adobe PDF 格式(*.pdf)(P)" };
            }
            if (formatMode == 101) {
                sheetFormats = new String[] { "DemoSuite 格式(*.eio)(E)",
                        "DemoSuite 格式(*.eio)(电子表格)(I)", "XML数据格式(*.xml)(X)",
                        "CSV(逗号分割)(*.csv)(C)", "Adobe PDF 格式(*.pdf)(P)" };
            }
        }
        layoutComponents();
        show();
    }

    /**
     * The width comes from the widest label the branch measures, plus the radio icon width and the
     * horizontal padding. For example, a widest label of 200 gives HORIZONTAL_PADDING +
     * RADIO_ICON_WIDTH + 200, raised to MIN_WIDTH if that sum is smaller. Mode 101 measures only
     * its first three labels.
     */
    private void layoutComponents() {
        TextFontMetrics tfm = (TextFontMetrics) FontCache
                .getFontMetrics(UIConstants.FONT);
        int length = 0;
        if (formatMode == 100) {
            length = tfm.stringWidth("DemoSuite 格式(*.eio)(E)");
            length = Math.max(length, tfm.stringWidth("DemoSuite 模板格式(*.eit)(T)"));
            length = Math.max(length, tfm.stringWidth("Adobe PDF 格式(*.pdf)(P)"));
            length = LayoutMetrics.RADIO_ICON_WIDTH + length;
        } else if (formatMode == 101) {
            length = tfm.stringWidth("DemoSuite 格式(*.eio)(E)");
            length = Math.max(length, tfm
                    .stringWidth("DemoSuite 格式(*.eio)(电子表格)(I)"));
            length = Math.max(length, tfm
                    .stringWidth("XML数据格式(*.xml)(X)"));
            length = LayoutMetrics.RADIO_ICON_WIDTH + length;
        } 
        else {
            length = tfm.stringWidth("DemoSuite 格式(*.eio)(E)");
            length = Math.max(length, tfm.stringWidth(officeFormat));
            length = Math.max(length, tfm.stringWidth(mixedFormat));
            length = LayoutMetrics.RADIO_ICON_WIDTH + length;
        }
        dialogWidth = Math.max(SendDialogMetrics.MIN_WIDTH, SendDialogMetrics.HORIZONTAL_PADDING + length);
        iconLabel = new ELabel();
        ImageIcon iconImage = ImageLoader.getIcon(1050);
        iconLabel.setIcon(iconImage);
        EBeanUtilities.added(iconLabel, panel, 0, SendDialogMetrics.ICON_Y,
                LayoutMetrics.ICON_WIDTH, LayoutMetrics.ICON_HEIGHT);
        promptLabel = new ELabel("请选择发送的文件类型:");
        promptLabel.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.LABEL_X_OFFSET, 0);
        // Every mode except 100 shows the eio option first and preselected. Mode 100 places it
        // second instead.
        if (formatMode != 100) {
            eioRadio = new ERadioButton("DemoSuite 格式(*.eio)(E)", true, 'E');
            eioRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    promptLabel.getY() + LayoutMetrics.LABEL_TO_FIRST_ROW);
        }
        // Each row's Y is the previous button's Y plus ROW_SPACING, so the buttons must be created
        // in this top-to-bottom order.
        if (formatMode == 1) {
            secondRadio = new ERadioButton("Word 格式(*.doc)(W)", false, 'W');
            secondRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    eioRadio.getY() + LayoutMetrics.ROW_SPACING);
            thirdRadio = new ERadioButton("DemoSuite 格式和 Word 格式(*.doc)(I)", false, 'I');
            thirdRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    secondRadio.getY()
                    + LayoutMetrics.ROW_SPACING);
        } else if (formatMode == 100) {
            // Mode 100 preselects the template option and puts it in the first row, directly under
            // the prompt.
            secondRadio = new ERadioButton("DemoSuite 模板格式(*.eit)(T)", true, 'T');
            secondRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    promptLabel.getY() + LayoutMetrics.LABEL_TO_FIRST_ROW);
            eioRadio = new ERadioButton("DemoSuite 格式(*.eio)(E)", false, 'E');
            eioRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    secondRadio.getY() + LayoutMetrics.ROW_SPACING);
            thirdRadio = new ERadioButton("Adobe PDF 格式(*.pdf)(P)", false, 'P');
            thirdRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    eioRadio.getY() + LayoutMetrics.ROW_SPACING);
        }  else if (formatMode == 101) {
            secondRadio = new ERadioButton("DemoSuite 格式(*.eio)(电子表格)(I)", false, 'I');
            secondRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    eioRadio.getY()
                    + LayoutMetrics.ROW_SPACING);
            thirdRadio = new ERadioButton("XML数据格式(*.xml)(X)", false, 'X');
            thirdRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    secondRadio.getY()
                    + LayoutMetrics.ROW_SPACING);
        } else {
            secondRadio = new ERadioButton(officeFormat, false, 'A');
            secondRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    eioRadio.getY() + LayoutMetrics.ROW_SPACING);
            thirdRadio = new ERadioButton(mixedFormat, false, 'I');
            thirdRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    secondRadio.getY()
                    + LayoutMetrics.ROW_SPACING);
        }
        // Mode 101 adds CSV and PDF rows below the third one. Mode 100 ends after three rows.
        if (formatMode == 100 || formatMode == 101) {
            if (formatMode == 101) {
                fourthRadio = new ERadioButton("CSV(逗号分割)(*.csv)(C)", false, 'C');
                fourthRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                        thirdRadio.getY() + LayoutMetrics.ROW_SPACING);
                fifthRadio = new ERadioButton("Adobe PDF 格式(*.pdf)(P)", false, 'P');
                fifthRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                        fourthRadio.getY() + LayoutMetrics.ROW_SPACING);
            }
        } else {
            // General and Word layouts put PDF in the fourth row. Their fifth option is created
            // but not added to the panel.
            fourthRadio = new ERadioButton("Adobe PDF 格式(*.pdf)(P)", false, 'P');
            fourthRadio.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.RADIO_X_OFFSET,
                    thirdRadio.getY()
                    + LayoutMetrics.ROW_SPACING);
            fifthRadio = new ERadioButton("版式信息方式(T)", false, 'T');
        }
        // A non-null restriction on the document state disables the fourth option: PDF in the
        // general and Word layouts, CSV in mode 101.
        if (document.getDocumentState().restriction != null) {
            fourthRadio.setEnabled(false);
        }
        // The fifth option stays enabled only when the active view is a DocumentPanel and the
        // layout mode is not -1.
        if (!(document.getActiveView() instanceof DocumentPanel)
                || document.getLayoutInfo().mode == -1) {
            fifthRadio.setEnabled(false);
        }
        // The array order defines what getSelectIndex returns. In mode 100, index 0 is the
        // template option, not eio.
        if (formatMode == 100) {
            radioGroup = new EButtonGroup(new ERadioButton[] { secondRadio,
                    eioRadio, thirdRadio }, this, null);
        } else {
            radioGroup = new EButtonGroup(new ERadioButton[] { eioRadio,
                    secondRadio, thirdRadio, fourthRadio }, this, null);
        }
        // Only modes 100 and 101 listen on the radios directly. This is what lets actionPerformed
        // toggle the don't-remind box on each radio click.
        if (formatMode == 100 || formatMode == 101) {
            eioRadio.addActionListener(this);
            secondRadio.addActionListener(this);
            thirdRadio.addActionListener(this);
            if (formatMode == 101) {
                fourthRadio.addActionListener(this);
                fifthRadio.addActionListener(this);
            }
        }
        // The label is upper-cased and its last 'E' is taken. That is the one in the "(E)" suffix,
        // not the E in the product name.
        String src = "DemoSuite 格式(*.eio)(E)".toUpperCase();
        eioRadio.setDisplayedMnemonicIndex(src.lastIndexOf('E'));
        if (formatMode == 1) {
            src = "DemoSuite 格式和 Word 格式(*.doc)(I)".toUpperCase();
            thirdRadio.setDisplayedMnemonicIndex(src.lastIndexOf('I'));
        } else if (formatMode != 100 && formatMode != 101) {
            src = mixedFormat.toUpperCase();
            thirdRadio.setDisplayedMnemonicIndex(src.lastIndexOf('I'));
        }
        // General and Word layouts get two checkboxes stacked one and two CHECKBOX_SPACING steps
        // below the fourth row. The current-only box is pre-ticked from the stored options.
        if (formatMode != 100 && formatMode != 101) {
            currentDocOnlyBox = new ECheckBox("仅发送当前文档(O)", false, 'O', this);
            currentDocOnlyBox.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.CHECKBOX_X_OFFSET,
                    fourthRadio.getY()
                    + SendDialogMetrics.CHECKBOX_SPACING);
            if (document.getOptions().isSendCurrentOnly()) {
                currentDocOnlyBox.setSelected(true);
            }
            dontRemindBox = new ECheckBox("不用再提示我(D)", false, 'D', this);
            dontRemindBox.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.CHECKBOX_X_OFFSET,
                    fourthRadio.getY() + 2
                    * SendDialogMetrics.CHECKBOX_SPACING);
        } else {
            // Mode 100 puts the single checkbox one spacing below its third row. Mode 101 puts it
            // two spacings below its fifth row.
            dontRemindBox = new ECheckBox("不用再提示我(D)", false, 'D', this);
            dontRemindBox.added(panel, LayoutMetrics.ICON_WIDTH + SendDialogMetrics.CHECKBOX_X_OFFSET,
                    formatMode == 100 ? thirdRadio.getY()
                            + SendDialogMetrics.CHECKBOX_SPACING
                            : fifthRadio.getY() + 2 * SendDialogMetrics.CHECKBOX_SPACING);
        }
        // Mode 100 computes both the button row and the dialog height from its third row. Other
        // modes anchor the buttons BUTTON_AREA_HEIGHT above the fixed contentBottom.
        if (formatMode == 100) {
            ok = new EButton("确定", panel, (dialogWidth - SendDialogMetrics.OK_BUTTON_SPAN)
                    / 2 - SendDialogMetrics.OK_BUTTON_SHIFT, thirdRadio.getY()
                    + SendDialogMetrics.CHECKBOX_SPACING
                    + LayoutMetrics.BUTTON_GAP
                    + LayoutMetrics.BUTTON_MARGIN, this);
            cancel = new EButton("取消", panel, (dialogWidth - SendDialogMetrics.CANCEL_BUTTON_SPAN)
                    / 2 + SendDialogMetrics.CANCEL_BUTTON_SHIFT, thirdRadio.getY()
                    + SendDialogMetrics.CHECKBOX_SPACING
                    + LayoutMetrics.BUTTON_GAP
                    + LayoutMetrics.BUTTON_MARGIN, this);
            contentBottom = thirdRadio.getY() + SendDialogMetrics.CHECKBOX_SPACING
                    + LayoutMetrics.BUTTON_GAP + LayoutMetrics.BUTTON_AREA_HEIGHT
                    + LayoutMetrics.BUTTON_MARGIN;
            savedPosition = init(savedPosition, dialogWidth, contentBottom);
            ok.addActionListener(this);
        } else {
            ok = new EButton("确定", panel, (dialogWidth - SendDialogMetrics.OK_BUTTON_SPAN)
                    / 2 - SendDialogMetrics.OK_BUTTON_SHIFT,
                    contentBottom - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
            cancel = new EButton("取消", panel, (dialogWidth - SendDialogMetrics.CANCEL_BUTTON_SPAN)
                    / 2 + SendDialogMetrics.CANCEL_BUTTON_SHIFT,
                    contentBottom - LayoutMetrics.BUTTON_AREA_HEIGHT, this);
            savedPosition = init(savedPosition, dialogWidth, contentBottom);
            ok.addActionListener(this);
        }
    }

    /**
     * Linear equals search that returns the first matching index. It returns -1 for a null or
     * empty array or when nothing matches. For example, the PDF label in allFormats yields 3.
     */
    private int indexOf(String[] source, String target) {
        if (source == null || source.length == 0) {
            return -1;
        }
        for (int i = 0; i < source.length; i++) {
            if (source[i].equals(target)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object object = event.getSource();
        // In modes 100 and 101, clicking a radio enables the don't-remind box only if its action
        // command equals an allFormats entry, and disables it otherwise. For example, a command
        // equal to the template label is absent from allFormats, so it disables the box.
        if ((formatMode == 100 || formatMode == 101)
                && (object instanceof ERadioButton)) {
            String str = ((ERadioButton) object).getActionCommand();
            if (indexOf(allFormats, str) != -1) {
                if (!dontRemindBox.isEnabled()) {
                    dontRemindBox.setEnabled(true);
                }
            } else if (dontRemindBox.isEnabled()) {
                dontRemindBox.setEnabled(false);
            }
        }
        // This runs for every event source, including Cancel and the checkboxes, so selectedIndex
        // always reflects the current group state.
        selectedIndex = radioGroup.getSelectIndex();
        // map the mode-specific selection onto the common format list
        int t = selectedIndex;
        if (formatMode == 100) {
            String str = templateFormats[selectedIndex];
            t = indexOf(allFormats, str);
        }else if (formatMode == 101) {
            String str = sheetFormats[selectedIndex];
            t = indexOf(allFormats, str);
        }
        // The checkbox states are read into locals before close() is called, and only those locals
        // are used afterwards.
        if (object == ok) {
            confirmed = true;
            boolean don = dontRemindBox.isSelected();
            boolean cd = false;
            if (currentDocOnlyBox != null) {
                cd = currentDocOnlyBox.isSelected();
            }
            close();
            // With don't-remind ticked and group index 4 selected, the warning box is shown. An
            // answer of 1 clears both the remember choice and the confirmation.
            if (don && selectedIndex == 4) {
                if (MessageBox.show("w51073") == 1) {
                    don = false;
                    confirmed = false;
                }
            }
            // The options are reached through the context found from this dialog, not through the
            // document field.
            AppContext2 context = AppContext2.findContext(this);
            if (currentDocOnlyBox != null) {
                if (cd) {
                    context.getOptions().setSendCurrentOnly(true);
                } else {
                    context.getOptions().setSendCurrentOnly(false);
                }
            }
            // In modes 100 and 101, nothing is stored when the mapping failed (t is -1). Example:
            // mode 101 with group index 4 gives sheetFormats[4], the PDF label, which is
            // allFormats index 3. That stores 3 when don't-remind is ticked and 5 when it is not.
            if (formatMode == 100 || formatMode == 101) {
                if (t != -1) {
                    context.getOptions().setSendFormat(don ? t : 5);
                }
            } else {
                // Other modes store the raw group index directly, or 5 when the reminder is not
                // suppressed.
                context.getOptions().setSendFormat(don ? selectedIndex : 5);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    protected void extraAction() {
        ok.removeActionListener(this);
        promptLabel = null;
        iconLabel = null;
        icon = null;
        fifthRadio = null;
        fourthRadio = null;
        thirdRadio = null;
        secondRadio = null;
        eioRadio = null;
        radioGroup = null;
        dontRemindBox = null;
        allFormats = null;
        templateFormats = null;
        sheetFormats=null;
    }
}
