/*
 * Modal dialog that offers three fill modes (all, content, format) as radio buttons, then closes
 * and passes the chosen index to CrossSheetFiller.fill with the workbook it was built for. The
 * constructor lays out the panel, builds the buttons and shows the dialog itself.
 */
package app.search;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.layout6.IconLayout;
import app.sheet.cells.CrossSheetFiller;
import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 跨工作表填充对话框。
 * 选择填充模式（全部/内容/格式），确认后执行填充。
 */
public class CrossSheetFillDialog extends EDialog implements ActionListener {
    private SpreadsheetView workbook;
    private EButtonGroup fillModeGroup;
    /**
     * Static, so the value returned by init is carried over to the next instance of this dialog.
     */
    private static int fixedPos;

    public CrossSheetFillDialog(Frame owner, SpreadsheetView workbook) {
        super(owner, true);
        this.workbook = workbook;
        this.setTitle("跨工作表填充");
        // The panel is two button gaps plus padding wide, which leaves room for the OK and Cancel
        // buttons placed side by side below.
        int panelWidth = LayoutMetrics.buttonGap * 2 + LayoutMetrics.padding;
        this.panel.setSize(panelWidth, 0);
        // Height is the top margin, three radio rows and the bottom margin; the buttons sit at
        // this y, just under the radio rows.
        int panelHeight = LayoutMetrics.topMargin + LayoutMetrics.rowHeight * 3 + LayoutMetrics.bottomMargin;
        new ETitle("填充", panelWidth).added(this.panel, 0, 0);
        ERadioButton allRadio = new ERadioButton(" 全部(A)", true, 'A');
        allRadio.added(this.panel, IconLayout.leftInset, LayoutMetrics.topMargin);
        ERadioButton contentRadio = new ERadioButton(" 内容(C)", false, 'C');
        contentRadio.added(this.panel, IconLayout.leftInset, LayoutMetrics.topMargin + LayoutMetrics.rowHeight);
        ERadioButton formatRadio = new ERadioButton(" 格式(T)", false, 'T');
        formatRadio.added(this.panel, IconLayout.leftInset, LayoutMetrics.topMargin + LayoutMetrics.rowHeight * 2);
        // The radio order sets the index that actionPerformed passes on: 0 all, 1 content, 2
        // format.
        this.fillModeGroup = new EButtonGroup(new ERadioButton[]{allRadio, contentRadio, formatRadio}, this, null);
        this.ok = new EButton("确定", this.panel, 0, panelHeight, this);
        this.ok.addActionListener(this);
        this.cancel = new EButton("取消", this.panel, LayoutMetrics.buttonGap + LayoutMetrics.padding, panelHeight, this);
        fixedPos = this.init(fixedPos, panelWidth, panelHeight + LayoutMetrics.verticalGap);
        this.show();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is closed before the fill runs; the selected index is read from the group
        // after closing.
        this.close();
        CrossSheetFiller.fill(this.workbook, this.fillModeGroup.getSelectIndex());
    }
}
