/*
 * Shows a modeless input box over the active sheet view and turns the typed text into a result
 * whose form depends on a type code. The constructor registers the dialog with the view, and
 * rangeChanged writes an "=" reference into the text box when the user picks cells. OK runs
 * submit, which converts the text and closes only when the input is accepted. Cancel, closing the
 * window, or an exception sets the result to false. Every close goes through closeAndNotify, which
 * undoes the view registration and then calls eventEnd on the executor so the outcome can be read
 * through getResult.
 */
package app.about;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetStorage;

import app.sheet.view.SheetView;
import app.search.RangeHelper;
import app.sheet.edit.SheetUtil;
import g.a4.n.event.RangeEvent;
import g.a4.n.event.RangeListener;

import ui.LayoutMetrics;

import emo.doors.CellRange;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import vba.misc.sync.SwingSyncExecutor;

public class FormulaInputDialog extends EDialog implements ActionListener, ChangeListener, RangeListener {
    private static final long serialVersionUID = 1L;
    private SheetView sheetView;
    private SwingSyncExecutor syncExecutor;
    private String pendingTitle;
    private Object initialValue;
    private Object defaultValue;
    private Object rangeStart;
    private Object rangeEnd;
    private Object fallbackValue;
    private Object targetRow;
    private Object inputType;
    private ETextArea inputArea;
    /**
     * Stays null until the dialog closes. It then holds false on cancel, a String, a Double, a
     * Boolean, or the Vector of parsed ranges, depending on the type.
     */
    private Object result;

    public FormulaInputDialog(SwingSyncExecutor syncExecutor, AppContext2 appContext, Frame parent, String prompt, Object title, Object defaultText, Object dft2, Object dft3, Object dft4, Object rowNo, int type) {
        super(parent, false);
        this.syncExecutor = syncExecutor;
        this.inputType = Integer.valueOf(type);

        this.dialogFlag |= 0x400;

        // A null prompt returns before layout, view registration and show. The dialog is never
        // displayed, and sheetView stays null.
        if (prompt == null) {
            return;
        }

        buildLayout(prompt, title, defaultText, dft2, dft3, dft4, rowNo, type);

        // The active view must be a SheetView. The dialog registers as a draw object, and
        // DismissOnClose makes closing the window behave like Cancel.
        sheetView = (SheetView) appContext.getActiveView();
        sheetView.setReadyState(true);
        sheetView.addDrawObject(this);
        addWindowListener(new DismissOnClose(this));
        show();
    }

    /**
     * The prompt label is at y 0, the text area one row plus a gap below it, and the buttons one
     * more row down. With a BUTTON_WIDTH of 80 and a GAP of 10, OK is at x 170, Cancel at x 260,
     * and the width is 340.
     */
    private void buildLayout(String prompt, Object title, Object defaultText, Object dft2, Object dft3, Object dft4, Object rowNo, Object typeObj) {
        int w = LayoutMetrics.GAP;
        String t = "\u8f93\u5165"; // "输入"
        if (title instanceof String) {
            t = String.valueOf(title);
        }
        setTitle(t);
        setLocation(w, w);

        ELabel promptLabel = new ELabel();
        promptLabel.setText(prompt);
        int y = 0;
        EBeanUtilities.added(promptLabel, panel, 0, y, 0, LayoutMetrics.ROW_HEIGHT);
        y += (LayoutMetrics.ROW_HEIGHT + w);
        int startX = 0;

        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        int labelLen1 = fm.stringWidth(FeedbackText.TITLE_COLON) + UIConstants.DPIAdjust(10);
        int labelLen2 = fm.stringWidth(FeedbackText.CONTACT_LABEL) + UIConstants.DPIAdjust(10);
        int labelLen3 = fm.stringWidth(FeedbackText.ATTACHMENT_LABEL) + UIConstants.DPIAdjust(10);
        int buttonWidth = Math.max(labelLen3, Math.max(labelLen1, labelLen2));

        int inputWidth = UIConstants.DPIAdjust(340);
        inputArea = new ETextArea(inputWidth, LayoutMetrics.ROW_HEIGHT, false);
        if (defaultText instanceof String) {
            inputArea.setText(String.valueOf(defaultText));
        }
        inputArea.added(panel, 0, y);

        // The y coordinate advances inside the argument, and Cancel reuses it so both buttons sit
        // on the same row.
        ok = new EButton("\u786e\u5b9a", panel, (startX + (LayoutMetrics.BUTTON_WIDTH * 2 + w)), y += (LayoutMetrics.ROW_HEIGHT + w), this); // "确定"
        ok.setSize(LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
        ok.addActionListener(this);
        cancel = new EButton("\u53d6\u6d88", panel, ((((startX + (LayoutMetrics.BUTTON_WIDTH * 2 + w)) + LayoutMetrics.BUTTON_WIDTH) + w) + 0), y, this);
        cancel.setSize(LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
        cancel.addActionListener(this);
        // The height ends at the bottom of the button row. Both sizes go to init, which is given
        // -1 for its state.
        int height = (y += LayoutMetrics.BUTTON_HEIGHT) + 0;
        int width = (((startX + (LayoutMetrics.BUTTON_WIDTH * 2 + w)) + LayoutMetrics.BUTTON_WIDTH) + w) + LayoutMetrics.BUTTON_WIDTH;
        inputArea.requestFocus();
        init(-1, width, height);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Any exception thrown while submitting closes the dialog as a cancel, with the result
        // false.
        Object src = ev.getSource();
        try {
            if (src == ok) {
                submit();
            } else if (src == cancel) {
                dismiss();
            }
        } catch (Exception e) {
            dismiss();
        }
    }

    /**
     * Package-visible so DismissOnClose can call it when the window is closing.
     */
    final void dismiss() {
        result = Boolean.valueOf(false);
        closeAndNotify();
    }

    /**
     * The view is reset and the dialog removed from it before close and eventEnd, so the view is
     * back in its normal state by the time the executor is signalled.
     */
    private void closeAndNotify() {
        sheetView.setReadyState(false);
        sheetView.activateSheet(0);
        sheetView.removeDrawObject(this);
        sheetView.getInputHandler().reset();
        close();
        syncExecutor.eventEnd();
    }

    /**
     * A branch that does not call closeAndNotify leaves the dialog open, so the user can correct
     * the text.
     */
    private void submit() {
        String input = inputArea.getText().trim();
        int type = ((Number) inputType).intValue();
        switch (type) {
            case 0:
                // Type 0 accepts the text as it is, but only when parseRanges returns non-null.
                Vector ranges = RangeHelper.parseRanges(sheetView.getSheet(), String.valueOf(input));
                System.out.println(new StringBuilder().append("vvvv:").append(ranges).toString());
                if (ranges != null) {
                    result = input;
                    closeAndNotify();
                }
                break;
            case 1:
                // Type 1 defaults to 0.0. A single "=" reference that holds a number gives that
                // number, with a Long widened to Double. Any other cell value replaces the text,
                // so that the digit test below applies. For example, "37" gives 37.0, while "3.5"
                // or "-2" gives 0.0.
                result = Double.valueOf(0.0d);
                if (input.startsWith("=")) {
                    Vector refs = RangeHelper.parseRanges(sheetView.getSheet(), String.valueOf(input));
                    if (refs != null && refs.size() == 1) {
                        CellRange cr = (CellRange) refs.get(0);
                        int row = cr.getStartRow();
                        int col = cr.getStartColumn();
                        Object val = sheetView.getEditTarget().getCellValue(row, col);
                        if (val instanceof SheetStorage) val = ((SheetStorage) val).getValue();
                        if (val instanceof Number) {
                            if (val instanceof Long) {
                                val = Double.valueOf(((Number) val).doubleValue());
                            }
                            result = val;
                        } else input = String.valueOf(val);
                    }
                }
                if (input.matches("[0-9]+")) {
                    result = Double.valueOf(Double.parseDouble(input));
                }
                closeAndNotify();
                break;
            case 4:
                // Type 4 is true if a single referenced cell holds a number, or if the text or the
                // cell's text is all digits. Otherwise it is false. This type always closes.
                result = Boolean.valueOf(false);
                if (input.startsWith("=")) {
                    Vector refs = RangeHelper.parseRanges(sheetView.getSheet(), String.valueOf(input));
                    if (refs != null && refs.size() == 1) {
                        CellRange cr = (CellRange) refs.get(0);
                        int row = cr.getStartRow();
                        int col = cr.getStartColumn();
                        Object val = sheetView.getEditTarget().getCellValue(row, col);
                        if (val instanceof SheetStorage) val = ((SheetStorage) val).getValue();
                        if (val instanceof Number) {
                            result = Boolean.valueOf(true);
                        } else input = String.valueOf(val);
                    }
                }
                if (input.matches("[0-9]+")) {
                    result = Boolean.valueOf(true);
                }
                closeAndNotify();
                break;
            case 8:
            case 64:
                // Types 8 and 64 need at least one range. A first range with a start row and end
                // column of -1 shows a message, and a null or empty list does nothing. Either way
                // the dialog stays open.
                Vector refs = RangeHelper.parseRanges(sheetView.getSheet(), String.valueOf(input));
                if (refs != null && refs.size() > 0) {
                    int r1 = ((CellRange) refs.get(0)).getStartRow();
                    int c1 = ((CellRange) refs.get(0)).getEndColumn();
                    if (r1 == -1 && c1 == -1) {
                        MessageBox.show("w10110");
                    } else {
                        result = refs;
                        closeAndNotify();
                    }
                }
                break;
            default:
                // Other types return the text without an "=". With an "=" and exactly one range,
                // they return the cell's text, or "" for a null cell. An "=" followed by zero or
                // several ranges keeps the dialog open.
                result = "";
                if (input.startsWith("=")) {
                    Vector refs2 = RangeHelper.parseRanges(sheetView.getSheet(), String.valueOf(input));
                    if (refs2 != null && refs2.size() == 1) {
                        CellRange cr = (CellRange) refs2.get(0);
                        int row = cr.getStartRow();
                        int col = cr.getStartColumn();
                        if (row == -1 && col == -1) {
                            MessageBox.show("w10110");
                            break;
                        }
                        Object cellData = sheetView.getEditTarget().getCellValue(row, col);
                        if (cellData instanceof SheetStorage) cellData = ((SheetStorage) cellData).getValue();
                        if (cellData != null) {
                            result = cellData.toString();
                        }
                        closeAndNotify();
                    }
                } else {
                    result = input;
                    closeAndNotify();
                }
                break;
        }
    }

    public Object getResult() {
        return result;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    @Override
    public void rangeChanged(AppContext2 appContext, RangeEvent event) {
        // Replaces the text with "=" plus the text derived from the selected range, so the next
        // submit takes the reference branch.
        inputArea.setText(new StringBuilder().append("=").append(SheetUtil.getActionText(appContext, event)).toString());
    }
}
