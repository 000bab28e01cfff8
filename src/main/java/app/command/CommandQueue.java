/*
 * Holds a single pending editor command and runs it later. Each queue method clears the argument
 * list, writes a status code to the host with setImeStatus, fills the list in the layout that
 * status expects, and posts event 263 when the host's selection context is enabled. run() later
 * reads the status back from the host and, in one switch, sends the arguments to the controller,
 * command dispatcher, tab handler or a static helper. Only one command is held at a time, because
 * every queue call empties the list first, and run() keeps the IME locked until it returns.
 */
package app.command;

import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.ISolidObject;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.attrs.AttributeSet2;
import app.shape.menu.FormatCommandHandler;
import app.shape.menu.ShapeToolbarMethods;
import app.format.border.TableMenuHandler2;
import app.editor.input.FormatController;
import app.editor.input.DocumentViewUtils;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.barcode.ShapeLayoutUtil;
import app.ui.menu2.InsertMenuHandler;
import app.editor.menu.ColorDialogHelper;
import app.editor.quaverio.format.FormatUtil;
import app.style2.ObjectNode;
import app.text.layout3.TextEditKit;
import app.chart.style2.BorderData;
import app.format2.TableSpec;
import app.border2.BorderResolver;
import app.border2.BorderHelper;
import app.border2.TableHelper;
import app.sheet.edit3.AutoSumHelper;
import app.sheet.edit3.FunctionCommands;
import app.sheet.edit4.RangeEditor;
import app.doc.layout.page.CellNode;
import app.layout.page.ContainerNode;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.jalsalio.JalsaLioData;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Holds one pending command status on the host pane together with its arguments and runs it later.
 */
public class CommandQueue {

    /**
     * Pane that stores the status code and gives access to the controller, document, options and
     * selection; it is null after dispose(), so any later call here throws a NullPointerException.
     */
    private DocumentPane host;

    /**
     * Positional arguments for the pending command, whose layout depends on the status code;
     * restore() can replace it with another list, and it is null after dispose().
     */
    private ArrayList args;

    /**
     * Starts with an empty list, so run() does nothing until a queue method has filled it.
     */
    public CommandQueue(DocumentPane host) {
        this.host = host;
        args = new ArrayList();
    }

    /**
     * Empties the current list in place instead of replacing it, so a list installed by restore()
     * is emptied as well.
     */
    public void clear() {
        if (args != null && args.size() > 0) args.clear();
    }

    /**
     * Ends the queue for good: the list is emptied first, then both fields are dropped, so no
     * queue method or run() can be called afterwards.
     */
    public void dispose() {
        this.clear();
        args = null;
        host = null;
    }

    /**
     * Runs the command named by the host's current status, not by any field here, so a status set
     * on the host from elsewhere also decides the branch. Every branch returns at once, and the
     * casts assume the list layout written by the matching queue method; a mismatch throws
     * ClassCastException or IndexOutOfBoundsException, while the finally block still unlocks the
     * IME.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public void run() {
        // The lock is set before any branch runs and is released only in the finally block, so it
        // covers early returns and exceptions alike; the busy flag is cleared here and is not set
        // back.
        host.setImeLocked(true);
        host.setBusy(false);

        int status = host.getImeStatus();

        try {
            // without arguments no queued command is run
            if (args.size() == 0) {
                // -1 matches no case, so an empty list goes to the default branch and only the
                // unlock in finally has any effect.
                status = -1;
            }

            switch (status) {
                // Layout from queueTextCommand: the text is at 0; the attribute set at 1 is not
                // read here. The pending edit is ended before the text is applied, and the view is
                // refreshed with mask 0xf afterwards.
                case -3:
                    // When the controller refuses code 1023 for this pane, nothing is changed and
                    // no refresh happens.
                    if (!host.getController().canRun(host, 1023)) {
                        return;
                    }
                    host.endEdit();

                    DocumentViewUtils.applyToSelection((String) args.get(0), host, true, true);

                    host.getController().updateView(host, 0xf);
                    return;
                // Layout from queueMenuCommand: index, feature, source, menu item, command type,
                // command source. The feature id is narrowed to a short before the options check.
                case -2: {
                    int feature = (Integer) args.get(1);
                    if (!host.getMainControl().getOptions().isEnabled((short) feature)) {
                        return;
                    }

                    EMenuItem item = null;
                    // The instanceof test already rejects null; any value that is not a menu item
                    // is passed on as null.
                    if (args.get(3) != null && args.get(3) instanceof EMenuItem) {
                        item = (EMenuItem) args.get(3);
                    }

                    host.getMainControl().getCommandDispatcher().perform(
                            (Integer) args.get(0),
                            feature,
                            (Integer) args.get(2),
                            item,
                            (Integer) args.get(4),
                            (Integer) args.get(5));
                    return;
                }

                // Cases 1 to 4 pass the first argument to the controller unchanged and do not
                // check it first.
                case 1:
                    host.getController().applyTextChange(host, host.getShapeMediator(), args.get(0));
                    return;
                case 2:
                    host.getController().applyTextStyle(host, host.getShapeMediator(), args.get(0));
                    return;
                // A BorderData argument takes the object path; anything else must be a Byte, or
                // the cast throws.
                case 3: {
                    Object arg = args.get(0);
                    if (arg instanceof BorderData) {
                        host.getController().applyObjectCommand(host, arg);
                        return;
                    }
                    host.getController().applyByteCommand(host, null, (Byte) arg);
                    return;
                }
                case 4:
                    host.getController().applyRangeCommand(host, args.get(0));
                    return;
                // Layout from queueClipItem: the caption is at 0 and the clip item at 1. Selection
                // types 3 and 4, and a selected object of type 23, show a message and stop before
                // the canRun check.
                case 5: {
                    int type = SelectionUtil.classifySelection(host.getSelectionStart());
                    ISolidObject selO = null;
                    // Only selection type 5 looks up the selected style's solid object; for every
                    // other type selO stays null.
                    if (type == 5) {
                        JalsaLioData style = host.getSelectedStyle();
                        if (style != null) {
                            selO = style.getSolidObject();
                        }
                    }
                    if (type == 3 || type == 4 || selO != null && selO.getObjectType() == 23) {
                        MessageBox.show("w10141");
                        return;
                    }
                    if (!host.getController().canRun(host, 1023)) {
                        return;
                    }
                    host.endEdit();
                    // With a selected object and a shape view, the caret is moved to the object's
                    // position before inserting.
                    if (selO != null) {
                        if (host.getShapeMediator().getView() != null) {
                            // 要将单元格的选取取消
                            long pos = host.getDocument().resolveOffset(selO.getPositionID());
                            host.getShapeMediator().deSelectAll();
                            host.getEditorView().moveTo(pos);
                        }
                    }
                    ClipItem bean = (ClipItem) args.get(1);
                    ObjectNode ani = (ObjectNode) bean.getAssistant();
                    // Flag 2 stays as it was only when all of these hold: an object is selected, a
                    // view exists, the object is composite, it is not JalsaLioCan, and it is a
                    // layout object; in every other case the flag is set.
                    if (selO == null || host.getShapeMediator().getView() == null || !selO.isComposite() || selO.isJalsaLioCan()) {
                        ani.setFlag(2, true);
                    } else if (!ShapeLayoutUtil.isLayoutObject(selO)) {
                        ani.setFlag(2, true);
                    }
                    // The caption ends the edit only when the insert reports success, but the view
                    // is refreshed with mask 0xf either way.
                    if (((FormatController) host.getController()).insertClipItem(host, bean, null)) {
                        host.endEdit((String) args.get(0));
                    }

                    host.getController().updateView(host, 0xf);
                    return;
                }

                // Cases 6 and 7 ignore the content of the list; queueDelete and queueBackspace
                // only add a marker so that the list is not empty.
                case 6: {
                    Action bdelete = host.getKeyBindings().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), host);
                    if (bdelete != null) {
                        // The action is invoked with a null event, so the bound Delete action must
                        // not read its event; if no action is bound, nothing happens.
                        bdelete.actionPerformed(null);
                    }
                    return;
                }
                // Same as case 6, but looks up the action bound to an unmodified Backspace key.
                case 7: {
                    // 退格删除
                    Action fdelete = host.getKeyBindings().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), host);
                    if (fdelete != null) {
                        fdelete.actionPerformed(null);
                    }
                    return;
                }

                case 8:
                    host.getController().applySetting(host, args.get(0));
                    return;
                case 9:
                    host.getController().applyPreference(host, args.get(0));
                    return;
                case 10:
                    host.getController().applyControl((Integer) args.get(0), host, host.getShapeMediator());
                    return;
                // Layout: an int, a String, and an int flag that becomes true only when it is 0;
                // the current selection bounds are read at run time, not when the command was
                // queued.
                case 11:
                    host.getController().applySupSub(
                            host,
                            host.getSelectionStart(), host.getSelectionEnd(),
                            (Integer) args.get(0),
                            (String) args.get(1),
                            (Integer) args.get(2) == 0);

                    return;
                // Layout: base, value, kind. Kinds 1 to 3 pass base + 2, so base 5 becomes 7; kind
                // 0 uses only value, and any other kind does nothing.
                case 12: {
                    int base = (Integer) args.get(0);
                    int value = (Integer) args.get(1);
                    int kind = (Integer) args.get(2);
                    if (kind == 0) {
                        host.getController().applyZoom(host, value);
                        return;
                    }
                    if (kind == 1) {
                        host.getController().applyHyperlink(host, base + 2, value);
                        return;
                    }
                    if (kind == 2) {
                        host.getController().applyClipImage(host, base + 2, value);
                        return;
                    }
                    if (kind == 3) {
                        host.getController().applySmartTag(host, base + 2, value);
                    }
                    return;
                }
                // Layout: target, feature id used as the options gate, color, and for targets 4 to
                // 6 an extra int at 3. Targets outside 0 to 6 pass the gate and do nothing.
                case 13: {
                    int app2 = (Integer) args.get(0);
                    int sub = (Integer) args.get(1);

                    if (!host.getMainControl().getOptions().isEnabled((short) sub)) {
                        return;
                    }

                    Color color = (Color) args.get(2);
                    if (app2 == 0) {
                        host.getController().applyColorCommand(host, color);
                        return;
                    }
                    if (app2 == 1) {
                        TableMenuHandler2.applyCellBackground(color, host);
                        return;
                    }
                    if (app2 == 2) {
                        ColorDialogHelper.applyColor(color, host.getMainControl());
                        return;
                    }
                    if (app2 == 3) {
                        host.getController().applyStyleCommand(host, -1, color, -1, null, 2);
                        return;
                    }
                    if (app2 == 4) {
                        ShapeToolbarMethods.applyOutlineColor(color, (Integer) args.get(3), null, host.getMainControl());
                        return;
                    }
                    if (app2 == 5) {
                        host.getShapeMediator().method_setThreedSideColor(color, (Integer) args.get(3), null);
                        return;
                    }
                    if (app2 == 6) {
                        FormatCommandHandler.applyFillColor((Integer) args.get(3), color, host.getMainControl(), true);
                    }
                    return;
                }
                case 14:
                    host.getController().applyHookCommand(host, args.get(0));
                    return;
                // Index 0 passes two style arrays and index 1 passes a size array; any other index
                // does nothing.
                case 15: {
                    int index = ((Integer) args.get(0)).intValue();    // 操作引导线
                    if (index == 0) {
                        short[] st = (short[]) args.get(1);
                        float[] st2 = (float[]) args.get(2);
                        // Cloning gives the renderer new arrays, so later changes to the arrays
                        // still in the list do not reach it; the size array in branch 1 is not
                        // cloned.
                        st = (short[]) (st != null ? st.clone() : null);
                        st2 = (float[]) (st2 != null ? st2.clone() : null);
                        host.getLeaderResolver().getRenderer().applyStyleArrays(st, st2, null);
                        return;
                    }
                    if (index == 1) {
                        float[] st2 = (float[]) args.get(1);
                        host.getLeaderResolver().getRenderer().applySizes(st2);
                    }
                    return;
                }
                // The edit object is passed only when the mediator exists, it has a view, that
                // view is editing, and it has an edit object; the short-circuit order means each
                // check runs only after the one before it succeeds.
                case 18: {
                    int actionID = (Integer) args.get(0);
                    if (host.getShapeMediator() == null ||
                            host.getShapeMediator().getView() == null ||
                            !host.getShapeMediator().getView().isEditing() ||
                            host.getShapeMediator().getView().getEditObject() == null) {
                        host.getController().applyEditAction(host, actionID, null);
                    } else {
                        host.getController().applyEditAction(host, actionID, host.getShapeMediator().getView().getEditObject());
                    }
                    return;
                }
                // Unlike most gated cases, a disabled option 116 here still returns normally
                // without a message.
                case 19:
                    if (host.getMainControl().getOptions().isEnabled(116)) {
                        host.getController().applyHelper(host, args.get(0));
                    }
                    return;
                case 22:
                    host.getController().applyCtrlArrow(host, args.get(0));
                    return;
                case 23:
                    host.getController().applyCtrlCut(host, args.get(0));
                    return;
                case 27:
                    FormatUtil.applyFormat(host, (String) args.get(0), (String) args.get(1), (Boolean) args.get(2));
                    return;
                // Layout: info at 0 and an io code at 1. Code 0 is gated by option 117 and calls
                // applyBackup; code 38 expects info to be a List for the dialog; other codes do
                // nothing.
                case 29: {
                    Object info1 = args.get(0);
                    int io = (Integer) args.get(1);
                    if (io == 0) {
                        if (!host.getMainControl().getOptions().isEnabled(117)) {
                            return;
                        }
                        host.getController().applyBackup(host, info1);
                    } else if (io == 38) {
                        InsertMenuHandler insertMH = new InsertMenuHandler(host.getMainControl());
                        insertMH.showExtendedDialog(host, (List) info1);
                    }
                    return;
                }
                case 30:
                    host.getTabManager().getHandler().applyTabCommand(host, args.get(0));
                    return;
                // Only a flag of 0 at index 1 applies the border; any other value drops the
                // command.
                case 35: {
                    Object arg = args.get(0);
                    if (((Integer) args.get(1)).intValue() == 0) {
                        host.getController().applyShapesBorder(host, arg);
                    }
                    return;
                }
                // All three paths share the option 569 gate: op 0 expects a TableSpec and a
                // Boolean, op 1 an AppContext2, and any other op value falls through to
                // applyTableOption.
                case 36: {
                    if (!host.getMainControl().getOptions().isEnabled(569)) {
                        return;
                    }
                    int op = ((Integer) args.get(0)).intValue();
                    if (op == 0) {
                        host.getController().applyTableCommand(host, (TableSpec) args.get(1), (Boolean) args.get(2));
                        return;
                    } else if (op == 1) {
                        AutoSumHelper.autoSumDispatch((AppContext2) args.get(1), host);
                        return;
                    }
                    host.getController().applyTableOption(host, args.get(1));
                    return;
                }
                case 42:
                    host.getController().applyShapeStyle(host, args.get(0));
                    return;
                case 43:
                    host.getController().applyShadow(host, host.getShapeMediator(), args.get(0));
                    return;
                // The pending edit is ended before reading the input characters. v1 must hold at
                // least three elements, and when input exists v2 must hold three as well, or set()
                // throws.
                case 44: {
                    host.endEdit();

                    Vector v1 = (Vector) args.get(0);

                    Vector v2 = (Vector) TextEditKit.readInputChars(host);
                    if (v2 == null) {
                        // With no input, the vector passed on is built wholly from v1; otherwise
                        // element 0 keeps the input value and elements 1 and 2 come from v1.
                        v2 = new Vector(3);
                        v2.add(v1.get(0));
                        v2.add(v1.get(1));
                        v2.add(v1.get(2));
                    } else {
                        v2.set(1, v1.get(1));
                        v2.set(2, v1.get(2));
                    }

                    host.getController().applyChineseConversion(host, v2);
                    return;
                }
                // The op values are tested in the order 0, 2, 1: op 0 is gated by option 192, op 2
                // has no gate, op 1 is gated by option 196, and any other op does nothing.
                case 46: {
                    int op = (Integer) args.get(0);
                    if (op == 0) {
                        if (!host.getMainControl().getOptions().isEnabled(192)) {
                            return;
                        }
                        int option = (Integer) args.get(1);
                        // Options 5 and 6 require the tab handler to be FunctionCommands; every
                        // other option goes to dispatcher methods group 6 cast as
                        // TableMenuHandler2.
                        if (option == 5) {
                            ((FunctionCommands) host.getTabManager().getHandler()).insertAbove(host);
                            return;
                        }
                        if (option == 6) {
                            ((FunctionCommands) host.getTabManager().getHandler()).insertRowBelow(host);
                            return;
                        }
                        ((TableMenuHandler2) host.getMainControl().getCommandDispatcher().getMethods(6))
                                .applyTableOperation(host.getMainControl(), host, option);
                        return;
                    }
                    if (op == 2) {
                        host.getController().applyTableAction(host);
                        return;
                    }
                    if (op == 1) {
                        if (!host.getMainControl().getOptions().isEnabled(196)) {
                            return;
                        }
                        int option = (Integer) args.get(1);
                        if (option == 0) {
                            host.getController().applyRowAction(host, true);
                            return;
                        }
                        if (option == 1) {
                            host.getController().applyRowAction(host, false);
                            return;
                        }
                        // The flag is true when the selection spans something or the cell at its
                        // start is not empty; for example start = end = 100 in an empty cell gives
                        // false.
                        if (option == 2) {
                            long start = host.getSelectionStart();
                            long end = host.getSelectionEnd();
                            DocumentModel document = host.getDocument();
                            CellNode cell = BorderHelper.locateTable(document, new long[]{start, end}).getCellAt(start, document);
                            host.getController().applyCellAction(host, start != end || !cell.isEmpty());
                            return;
                        }
                        if (option == 3) {
                            host.getController().applyColumnAction(host, true);
                        }
                    }
                    return;
                }
                // Ops 0 and 1 run the same check and differ only in the merge flag; when the start
                // offset is in no table, they do nothing and show no message.
                case 47: {
                    int op = (Integer) args.get(0);
                    if (op == 0) {
                        if (!host.getMainControl().getOptions().isEnabled(200)) {
                            return;
                        }
                        long start = host.getSelectionStart();
                        DocumentModel document = host.getDocument();
                        ShapeNode table = TableHelper.findTableContaining(document, start);
                        if (table != null) {
                            long end = host.getSelectionEnd();
                            // Blocked when there are exactly two range values, the selection is
                            // collapsed or one position long (for example 40 to 41), and the cell
                            // at the start is full.
                            if (BorderResolver.getSelectionRanges(host).length == 2 && (start == end || end == start + 1L)
                                    && table.getCellAtOffset(start, document).isFull()) {
                                MessageBox.show("w11022");
                                return;
                            }
                            host.getController().applyMergeAction(host, true);
                        }
                        return;
                    }
                    if (op == 1) {
                        long start = host.getSelectionStart();
                        DocumentModel document = host.getDocument();
                        ShapeNode table = TableHelper.findTableContaining(document, start);
                        if (table != null) {
                            long end = host.getSelectionEnd();
                            if (BorderResolver.getSelectionRanges(host).length == 2 && (start == end || end == start + 1L)
                                    && table.getCellAtOffset(start, document).isFull()) {
                                MessageBox.show("w11022");
                                return;
                            }
                            host.getController().applyMergeAction(host, false);
                        }
                        return;
                    }
                    // Ops 2 and 3 are each gated by their own option; op 4 has no gate, and values
                    // above 4 do nothing.
                    if (op == 2) {
                        if (host.getMainControl().getOptions().isEnabled(199)) {
                            host.getController().applyDistributeRows(host);
                        }
                        return;
                    }
                    if (op == 3) {
                        if (host.getMainControl().getOptions().isEnabled(198)) {
                            host.getController().applyDistributeColumns(host);
                        }
                        return;
                    }
                    if (op == 4) {
                        host.getController().applyAutoFit(host);
                    }
                    return;
                }

                case 52:
                    host.getController().applyPageView(host, args.get(0));
                    return;

                case 54:
                    host.getController().applyBatchText(host, args.get(0));
                    return;

                // Layout for input 0: unused, count, multiplier at 2, copy flag at 3. Every mapped
                // row is checked against a 64-cell ceiling before any change is made.
                case 63: {
                    if (!host.getMainControl().getOptions().isEnabled(206)) {
                        return;
                    }
                    int input = ((Integer) args.get(0)).intValue();
                    if (input == 0) {
                        long[] ranges = BorderResolver.getSelectionRanges(host);
                        DocumentModel document = host.getDocument();
                        // The table is found from the first and last range offsets, so ranges must
                        // not be empty, or ranges[0] throws.
                        ShapeNode info = BorderResolver.findTable(document, ranges[0], ranges[ranges.length - 1]);
                        final int MAX_CELLS = 64;
                        int[][] indexes = RangeEditor.mapRangesToSpans(document, info, ranges);
                        for (int j = 0; j < indexes.length; j++) {
                            // Each span row holds a row index followed by first and last
                            // positions; positions 3 to 5 give sn = 3.
                            int sn = indexes[j][2] - indexes[j][1] + 1;
                            boolean copy = (Boolean) args.get(3);
                            int rb = info.getRowAt(indexes[j][0]).getWidth() - sn;
                            // Headroom for the row: with width 10 and sn 3, rb = 7 and yu = 57.
                            int yu = MAX_CELLS - rb;
                            // Without copy, multiplier × sn must not exceed yu (20 × 3 = 60 > 57
                            // is refused); with copy, the multiplier alone is compared (20 ≤ 57
                            // passes). One refused row shows a message and stops the whole
                            // command.
                            if (((Integer) args.get(2)).intValue() * sn > yu && !copy ||
                                    copy && ((Integer) args.get(2)).intValue() > yu) {
                                MessageBox.showMessage(null, "w11117");
                                return;
                            }
                        }
                        host.getController().applyTableCells(
                                host,
                                (Integer) args.get(1),
                                (Integer) args.get(2),
                                (Boolean) args.get(3));
                        return;
                    }
                    // A value of 2 at index 1 passes false and every other value passes true;
                    // inputs other than 0 and 1 do nothing.
                    if (input == 1) {
                        if (((Integer) args.get(1)).intValue() == 2) {
                            host.getController().applyTableProperties(host, false);
                            return;
                        }
                        host.getController().applyTableProperties(host, true);
                    }
                    return;
                }
                case 64:
                    host.getController().applyTextAlign(host, args.get(0));
                    return;
                case 65:
                    ((FormatController) host.getController()).applyAutoShape(host, args.get(0));
                    return;
                case 68:
                    host.getTabManager().getHandler().applyVectorCommand(host, (Vector) args.get(0));
                    return;
                case 72:
                    host.getController().applySelector(host, args.get(0));
                    return;
                case 78:
                    host.getController().applyTextOrientation(host, args.get(0), (Boolean) args.get(1));
                    return;
                // Layout: isRow, index, precise flag. Rows are gated by option 862 and columns by
                // option 863.
                case 80: {
                    boolean isRow = (Boolean) args.get(0);
                    Boolean preciseVal = (Boolean) args.get(2);
                    if (isRow) {
                        if (!host.getMainControl().getOptions().isEnabled(862)) {
                            return;
                        }
                        host.getTabManager().getHandler().applyRowOption(host, (Integer) args.get(1), preciseVal);
                        return;
                    }
                    if (!host.getMainControl().getOptions().isEnabled(863)) {
                        return;
                    }
                    // The first and last range offsets locate the table; every one of its rows is
                    // checked before the column option is applied.
                    long[] ranges = BorderResolver.getSelectionRanges(host);
                    ArrayList<ContainerNode> rows = BorderResolver.findTable(host.getDocument(), ranges[0], ranges[ranges.length - 1]).getShapes();
                    int rowCount = rows.size();
                    Integer cellIndex = (Integer) args.get(1);
                    for (int i = 0; i < rowCount; i++) {
                        // A row whose span value plus the index reaches 64 blocks the change; for
                        // example span 60 and index 4 give 64, which is refused.
                        if (rows.get(i).getSpanValue() + cellIndex.intValue() >= 64) {
                            MessageBox.show("w10306");
                            return;
                        }
                    }
                    host.getTabManager().getHandler().applyColumnOption(host, cellIndex, preciseVal);
                    return;
                }
                case 81:
                    host.getController().applyColumns(host, (Integer) args.get(0));
                    return;
                case 82:
                    host.getController().applyCellAlign(host, (Integer) args.get(0), (ISolidObject) args.get(1), true);
                    return;
                case 83:
                    host.getController().applyControls(host);
                    return;
                // Gated first by the pane's accessibility check, then by option 152.
                case 84: {    // 标题样式
                    if (host instanceof DocumentPane &&
                            !CustomBarActionListener.isAccessible(host)) {
                        return;
                    }
                    if (!host.getMainControl().getOptions().isEnabled(152)) {
                        return;
                    }
                    int styleId = ((Integer) args.get(0)).intValue();
                    String styleName;
                    // Style ids 2 and 3 pick the matching heading style, and any other id,
                    // including 1, falls back to heading 1.
                    if (styleId == 2) {
                        styleName = "标题 2";
                    } else if (styleId == 3) {
                        styleName = "标题 3";
                    } else {
                        styleName = "标题 1";
                    }
                    SelectionUtil.resetCursor(host, styleName, host.getLayoutView(), "样式");
                    return;
                }

                // Any status without a case, including the -1 forced by an empty list, leaves the
                // document untouched.
                default:
                    return;
            }
        } finally {
            // Runs on every exit path, including the early returns and thrown exceptions.
            host.setImeLocked(false);
        }
    }

    /**
     * Status -3 matches the first case of run(), which reads only the text.
     */
    public void queueTextCommand(String text, AttributeSet2 attr) {
        clear();
        host.setImeStatus(-3);
        args.add(text);
        args.add(attr);
        postEvent();
    }

    /**
     * Parameters are stored in the order given, so they must match the layout that run() expects
     * for this status. With no parameters the list stays empty and run() does nothing, even though
     * the status is set on the host.
     */
    public void queueCommand(int status, Object... params) {
        clear();
        host.setImeStatus(status);
        int i = 0;
        for (int j = params.length; i < j; ++i) {
            args.add(params[i]);
        }
        postEvent();
    }

    /**
     * Caption then clip item is the order case 5 reads.
     */
    public void queueClipItem(ClipItem bean, String caption) {
        clear();
        host.setImeStatus(5);
        args.add(caption);
        args.add(bean);
        postEvent();
    }

    /**
     * The marker is added after the event is posted, and only if the list is still empty, so run()
     * finds a non-empty list and does not fall to -1.
     */
    public void queueDelete() {
        clear();
        host.setImeStatus(6);
        postEvent();
        if (args.size() == 0) {
            args.add(Integer.valueOf(6));
        }
    }

    /**
     * Same order as queueDelete: post first, then add the marker that keeps run() from skipping
     * the Backspace action.
     */
    public void queueBackspace() {
        clear();
        host.setImeStatus(7);
        postEvent();

        if (args.size() == 0) {
            args.add(Integer.valueOf(7));
        }
    }

    public void queueControls() {
        clear();
        host.setImeStatus(83);
        // The marker is never read by case 83; it only keeps the list non-empty so that run()
        // reaches the case.
        args.add(Integer.valueOf(83));
        postEvent();
    }

    /**
     * The id is read by case 84, where 2 and 3 select the matching heading and any other value
     * selects heading 1.
     */
    public void queueHeading(int controlId) {
        clear();
        host.setImeStatus(84);
        args.add(Integer.valueOf(controlId));
        postEvent();
    }

    /**
     * The ints are boxed so that run() can cast each slot back to Integer; the item can be null or
     * of any type, because run() checks it with instanceof.
     */
    public void queueMenuCommand(int index, int feat, int src1, EMenuItem item, int cmdTyp, int cmdSrc) {
        clear();
        host.setImeStatus(-2);
        args.add(Integer.valueOf(index));
        args.add(Integer.valueOf(feat));
        args.add(Integer.valueOf(src1));
        args.add(item);
        args.add(Integer.valueOf(cmdTyp));
        args.add(Integer.valueOf(cmdSrc));
        postEvent();
    }

    /**
     * When the host is not enabled, no event is sent, but the status and arguments already stored
     * stay in place for run().
     */
    private void postEvent() {
        // passes the queued status and arguments on as event 263
        if (SelectionUtil.isHostEnabled(host.getSelectionContext())) {
            // The payload array holds the status as read back from the host and a reference to the
            // live argument list.
            host.getMainControl().getEvents().dispatch(
                    263,
                    new Object[] {host.getImeStatus(), args});
        }
    }

    /**
     * Installs the given status and list as they are; obj must be an ArrayList or the cast throws,
     * and the list is used directly, not copied.
     */
    public void restore(int index, Object obj) {
        host.setImeStatus(index);
        args = (ArrayList) obj;
    }

}
