/*
 * Lists hidden sheet names and unhides the ones the user selects. The constructor sizes the list
 * to the widest name, lays out the list with right-aligned OK and Cancel buttons, sizes itself
 * through init with a static saved size, and shows itself. On OK, each selected name is unhidden
 * through the sheet view. Selecting every listed sheet also clears a state controller's read-only
 * flag and refreshes the controllers.
 */
package app.search;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import app.sheet.view.ObjectStateController;
import ui.LayoutMetrics;
import ui.list.ListMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ListSelectionModel;

public class UnhideSheetDialog extends EDialog implements ActionListener {
    private AppContext2 app;

    private SpreadsheetView sheets;

    private EList sheetList;

    private static int savedSize;

    /**
     * 撤消工作表隐藏面板,列出所有已被隐藏的工作表
     *
     * @param parent 父窗口
     * @param list   工作表的名称
     * @param sv     工作表视图
     * @param app    应用上下文
     */
    public UnhideSheetDialog(Frame parent, String[] list, SpreadsheetView sv, AppContext2 app) {
        super(parent, true);
        sheets = sv;
        this.app = app;

        int width = measureWidth(list);
        setTitle("\u53d6\u6d88\u9690\u85cf");

        sheetList = new EList(list, width, ListMetrics.height, true);

        int y = 0;
        sheetList.added(panel, 0, y, new ELabel("\u663e\u793a\u5df2\u9690\u85cf\u5de5\u4f5c\u8868(U):", 'U'), -1, this);
        // Several sheets can be selected and unhidden at once.
        sheetList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        y += ListMetrics.height + LayoutMetrics.rowHeight + LayoutMetrics.verticalGap;
        ok = new EButton("\u786e\u5b9a", panel, width - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap, y, this);
        ok.addActionListener(this);
        cancel = new EButton("\u53d6\u6d88", panel, width - LayoutMetrics.buttonWidth, y, this);

        y += LayoutMetrics.buttonHeight;
        savedSize = init(savedSize, width, y);
        show();
    }

    /**
     * Returns the default list width or the widest name plus four button gaps, whichever is
     * larger; e.g. a 200 default, a 170-pixel name and 10-pixel gaps give 210.
     */
    private int measureWidth(String[] list) {
        int width = ListMetrics.width;

        int offset = 4 * LayoutMetrics.buttonGap;
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        for (int i = 0; i < list.length; i++) {
            width = Math.max(width, offset + fm.stringWidth(list[i]));
        }

        return width;
    }

    public void actionPerformed(ActionEvent evt) {
        // The dialog closes on any action, before the OK work runs.
        close();
        if (evt.getSource() == ok) {
            // A change is recorded on the document before any sheet is unhidden.
            app.getEditHandler().recordChange(sheets.getDocument(), null);
            Object list[] = sheetList.getSelectedValues();
            int i, tabCount;
            if (list instanceof Object[] && (tabCount = list.length) > 0) {
                for (i = 0; i < tabCount; i++) {
                    if (list[i] instanceof String) {
                        sheets.unhideSheet((String) list[i]);
                    }
                }
                ObjectStateController controller;
                // Runs only when the selection covers every entry in the list.
                if (tabCount == sheetList.getModel().getSize()) {
                    controller = (ObjectStateController) app.getCommandState().getController(null, 0);
                    controller.isReadOnly = false;
                    app.getControllerManager().refresh();
                }
            }
        }
    }
}
