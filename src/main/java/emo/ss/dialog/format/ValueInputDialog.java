/*
 * Asks the user for one numeric value, with a label to the left of the field and a second label to
 * its right, and hands the value to a CellMapper. The constructor reads every text from the
 * TypedValueStore by numeric key and sizes the dialog to fit them. actionPerformed validates the
 * number and checks the protection flags of the selected cells for the current operation. It then
 * writes the value back into the same store and asks the mapper to apply it. The dialog stays open
 * when the number is invalid or the mapper returns null.
 */
package emo.ss.dialog.format;

import app.about.CellMapper;
import app.about.TypedValueStore;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import ui.LayoutMetrics;
import app.panel.geometry.IconGeometry;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ValueInputDialog extends EDialog implements ActionListener {
    /**
     * Shared by every instance: init's return value is stored here and passed back on the next
     * construction.
     */
    private static int lastSize;

    private CellMapper handler;
    private ETextField valueField;
    private TypedValueStore context;
    private SpreadsheetView itemSet;

    public ValueInputDialog(Frame frame, TypedValueStore context, CellMapper handler, SpreadsheetView itemSet) {
        super(frame, true);
        this.context = context;
        this.handler = handler;
        this.itemSet = itemSet;

        String labelText1 = (String) context.getObject(769);
        String labelText2 = (String) context.getObject(770);
        int labelWidth = measureText(labelText1);
        int textWidth = measureText(labelText2);
        int margin = UIConstants.DPIAdjust(5);
        // Width needed to fit everything in one row: the first label, five margins, the field, one
        // margin and the trailing label.
        int requiredWidth = labelWidth + margin * 5 + IconGeometry.SIZE + margin + textWidth;
        int minWidth = 2 * LayoutMetrics.ITEM_WIDTH + LayoutMetrics.GAP;

        int fieldX;
        int dialogWidth;

        // When the row fits inside the minimum width, the field is right-aligned instead. For
        // example, margin 5, trailing label 20, field size 50 and a 170-pixel dialog give fieldX
        // 95, so the trailing label starts at 150 and ends exactly at 170.
        if (requiredWidth > minWidth) {
            dialogWidth = requiredWidth;
            fieldX = labelWidth + margin * 5;
        } else {
            dialogWidth = minWidth;
            fieldX = dialogWidth - textWidth - margin - IconGeometry.SIZE;
        }

        this.setTitle((String) context.getObject(768));
        // IconGeometry.SIZE is both the field's size argument here and the horizontal space
        // reserved for the field when the trailing label is placed.
        valueField = new ETextField((String) context.getObject(771), IconGeometry.SIZE);
        valueField.added(panel, 0, 0,
                new ELabel(labelText1, (char) context.getInt(257)), fieldX, this);
        ELabel label = new ELabel((String) context.getObject(770));
        label.added(panel, fieldX + IconGeometry.SIZE + margin, 0);

        int buttonY = LayoutMetrics.BUTTON_Y + LayoutMetrics.BUTTON_OFFSET;
        ok = new EButton("确定", panel, dialogWidth - LayoutMetrics.ITEM_WIDTH * 2 - LayoutMetrics.GAP, buttonY, this);
        ok.addActionListener(this);

        cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.ITEM_WIDTH, buttonY, this);

        // Three extra pixels below the button row form the bottom padding.
        int paddedHeight = buttonY + LayoutMetrics.ROW_HEIGHT + 3;
        lastSize = init(lastSize, dialogWidth, paddedHeight);
    }

    private int measureText(String text) {
        return this.getFontMetrics(UIConstants.FONT).stringWidth(text);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        double value = valueField.getValue(null, 2);
        // NaN is the only double not equal to itself, so value != value catches an entry that did
        // not parse. Infinities are rejected as well; each case shows a message and returns focus
        // to the field.
        if (value != value || value == Double.POSITIVE_INFINITY || value == Double.NEGATIVE_INFINITY) {
            MessageBox.show("w10061");
            valueField.requestFocusInWindow();
        } else {
            // The protection check runs only when the view holds more than one cell. Each selected
            // cell must carry the bit that matches the operation read from key 256: bit 0x10 for
            // operations 3 and 5, bit 8 for operations 4 and 6.
            if (itemSet != null && itemSet.getCells().length > 1) {
                SheetModel2[] selection = itemSet.getCells();
                for (int index = 0; index < selection.length; index++) {
                    if (selection[index].isSelected()) {
                        int operation = context.getInt(256);
                        boolean canPerform = true;
                        if ((operation == 3 || operation == 5) && (selection[index].getProtectionFlags() & 0x10) == 0) {
                            canPerform = false;
                        } else if ((operation == 4 || operation == 6)
                                && (selection[index].getProtectionFlags() & 8) == 0) {
                            canPerform = false;
                        }
                        // One selected cell without the needed bit closes the dialog at once,
                        // without storing the value or calling the mapper.
                        if (!canPerform) {
                            this.close();
                            return;
                        }
                    }
                }
            }
            // The value is narrowed to float before it is stored under the same key that supplied
            // the field's initial text.
            context.setObject(771, (float) value);
            // A non-null result from the mapper counts as success and closes the dialog. A null
            // result leaves the dialog open with focus back in the field, so the user can try
            // again.
            if (handler.mapCell(context, context.getInt(256), 0) != null) {
                this.close();
            } else {
                valueField.requestFocusInWindow();
            }

        }
    }

}
