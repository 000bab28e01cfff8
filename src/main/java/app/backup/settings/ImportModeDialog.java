/*
 * Dialog that asks whether a custom list is imported from a row or a column, with column
 * preselected. The constructor widens the dialog to fit a measured string, lays out a title and
 * two radio buttons, places OK and Cancel on the bottom row, and shows itself. OK copies the
 * group's selection into selectedIndex for getSelectedMode; closing any other way leaves it at -1.
 */
package app.backup.settings;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.dialog.DialogMetrics2;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ImportModeDialog extends EDialog implements ActionListener {
    /**
     * Static, so it is reset to the default width in each constructor before being widened.
     */
    protected static int listWidth = DialogMetrics2.defaultWidth;
    /**
     * Height covers the title line, two option rows and the button row, plus a bottom margin.
     */
    private int dialogHeight = LayoutMetrics.rowHeight + LayoutMetrics.bottomMargin + LayoutMetrics.optionHeight * 2 + LayoutMetrics.lineHeight;
    private static int initResult;
    private EButtonGroup modeGroup;
    private ERadioButton rowRadio;
    private ERadioButton columnRadio;
    /**
     * Stays -1 unless OK is pressed.
     */
    private int selectedIndex = -1;

    public ImportModeDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        this.setTitle("导入自定义列表");
        listWidth = DialogMetrics2.defaultWidth;
        // The width is at least the measured text plus five row heights.
        int titleWidth = ((TextFontMetrics) FontCache.getFontMetrics(
                UIConstants.FONT)).stringWidth("在线升级选项") + (LayoutMetrics.rowHeight * 5);
        listWidth = Math.max(listWidth, titleWidth);
        this.buildLayout();
        this.ok = new EButton("确定", this.panel, listWidth - (LayoutMetrics.buttonWidth * 2) - LayoutMetrics.buttonGap, this.dialogHeight - LayoutMetrics.rowHeight, this);
        this.cancel = new EButton("取消", this.panel, listWidth - LayoutMetrics.buttonWidth, this.ok.getY(), this);
        // init receives the saved static state and returns the state kept for the next instance.
        initResult = this.init(initResult, listWidth, this.dialogHeight);
        this.ok.addActionListener(this);
        this.show();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.ok) {
            // The group was built with the row radio first and the column radio second.
            this.selectedIndex = this.modeGroup.getSelectIndex();
            this.close();
        }

    }

    private void buildLayout() {
        int left = 0;
        int top = 0;
        ETitle title = new ETitle("导入自定义列表来自", listWidth);
        title.added(this.panel, left, 0);
        top += LayoutMetrics.lineHeight;
        this.rowRadio = new ERadioButton("行(R)", false, 'R');
        this.rowRadio.added(this.panel, left + LayoutMetrics.hGap, top);
        top += LayoutMetrics.optionHeight;
        this.columnRadio = new ERadioButton("列(C)", true, 'C');
        this.columnRadio.added(this.panel, left + LayoutMetrics.hGap, top);
        this.modeGroup = new EButtonGroup(new ERadioButton[]{this.rowRadio, this.columnRadio}, this, null);
    }

    public int getSelectedMode() {
        return this.selectedIndex;
    }

    /**
     * Removes the OK listener and drops the references to the group and radios.
     */
    @Override
    protected void extraAction() {
        this.ok.removeActionListener(this);
        this.modeGroup = null;
        this.columnRadio = null;
        this.rowRadio = null;
    }
}
