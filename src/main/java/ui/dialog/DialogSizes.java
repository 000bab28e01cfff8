package ui.dialog;

import emo.ebeans.UIConstants;

/**
 * Sizes of the small dialogs (subtotal, password, section protection, cross-reference, OLE
 * insertion, error settings), scaled once with {@link UIConstants#DPIAdjust(int)}.
 */
public interface DialogSizes {

    /** Width of a one-line input: a combo box, a list or a password field. */
    int FIELD_WIDTH = UIConstants.DPIAdjust(140);
    /**
     * Smallest width of a dialog built from a label and a field. The password dialog grows it by
     * half for its explanation line, which then still holds a field twice FIELD_WIDTH wide.
     */
    int MIN_WIDTH = UIConstants.DPIAdjust(210);
    /** Height of a list of choices. */
    int LIST_HEIGHT = UIConstants.DPIAdjust(100);
    /** Height of a three-line hint text and the gap under it. */
    int TEXT_HEIGHT = UIConstants.DPIAdjust(70);
    /** What a button is wider than its text. */
    int TEXT_PADDING = UIConstants.DPIAdjust(20);
    /** Step from one labelled field to the next when the label stands above the field. */
    int ROW_STEP = UIConstants.DPIAdjust(45);

    /** Width of the subtotal dialog. */
    int DIALOG_WIDTH = UIConstants.DPIAdjust(240);
    /** Where the copy range stands after its check box, and its width up to the dialog edge. */
    int RANGE_X = UIConstants.DPIAdjust(150);
    int RANGE_WIDTH = DIALOG_WIDTH - RANGE_X;
    /** The copy range on a line of its own, indented under its check box. */
    int ALT_RANGE_X = UIConstants.DPIAdjust(20);
    int ALT_RANGE_WIDTH = DIALOG_WIDTH - ALT_RANGE_X;

    /** Width of the insert cross-reference dialog, and of its two combo boxes. */
    int CROSSREF_DIALOG_WIDTH = UIConstants.DPIAdjust(400);
    int TYPE_COMBO_WIDTH = UIConstants.DPIAdjust(150);
    int CONTENT_COMBO_WIDTH = UIConstants.DPIAdjust(180);
    /** Width of the paste cross-reference dialog, which its combo box spans. */
    int PASTE_DIALOG_WIDTH = UIConstants.DPIAdjust(250);

    /** Size of the error settings dialog. */
    int WIDTH = UIConstants.DPIAdjust(320);
    int HEIGHT = UIConstants.DPIAdjust(300);

    /** Height of the OLE dialog's tabs, and of the dialog with its buttons under them. */
    int tabHeight = UIConstants.DPIAdjust(250);
    int dialogHeight = tabHeight + UIConstants.DPIAdjust(40);
    /** What the OLE dialog is wider than its check box text and description panel. */
    int tabMargin = UIConstants.DPIAdjust(30);
    /** Width and height of the OLE description panel, and where it stands in the tab. */
    int panelWidth = UIConstants.DPIAdjust(260);
    int panelHeight = UIConstants.DPIAdjust(70);
    int sectionY = UIConstants.DPIAdjust(140);
    /** Width and height of the OLE icon preview. */
    int minIconWidth = UIConstants.DPIAdjust(64);
}
