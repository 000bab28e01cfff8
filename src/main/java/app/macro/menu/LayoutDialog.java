/*
 * Builds a non-modal, resizable dialog that shows the given GridPane in the centre, with empty
 * EPanels on the four sides of a gapped BorderLayout acting as a margin. Its size and position
 * come from the controller's stored layout bounds. The dialog is its own window listener, and only
 * windowClosing does any work: it hides the dialog, docks the main view again and writes the final
 * bounds back to the controller, so the next dialog opens where this one was left. It then clears
 * the layout state, closes the dialog and turns layout mode off.
 */
package app.macro.menu;

import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import app.desktop.AppContext2;

import app.desktop.Config;
import app.macro.editor.grid.GridPane;

import ui.LayoutMetrics;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * <p>
 * Title: 新布局模式。
 * </p>
 */
class LayoutDialog extends EDialog implements WindowListener {

    /**
     * Kept only for windowClosing, which needs it to look up the layout state and the mode state
     * of this control.
     */
    private emo.system.AppContext2 control;

    /**
     * 构造布局模式对话框。
     * 
     * @param control  主控对象。
     * @param f        父窗口。
     * @param title    对话框的标题。
     * @param gridPane 要在对话框中显示的面板。
     */
    LayoutDialog(emo.system.AppContext2 control, Frame f, String title, GridPane gridPane) {
        // Passing false makes the dialog non-modal, so the main frame stays usable while layout
        // mode is on.
        super(f, false);
        super.setTitle(title);
        this.control = control;

        // The controller stores these bounds, and windowClosing writes them back, so each new
        // dialog reopens with the last closed size and position.
        Rectangle bounds = AppContext2.getController().getLayoutBounds();
        super.setBounds(bounds);
        super.init(Config.dialogContext, bounds.width, bounds.height);

        // 初始化UI。
        java.awt.Container con = super.getContentPane();
        // The BorderLayout gaps and the empty side panels together form the margin around the grid
        // in the centre.
        con.setLayout(new java.awt.BorderLayout(LayoutMetrics.HGAP, LayoutMetrics.VGAP));
        con.add(BorderLayout.CENTER, gridPane);
        EPanel pn = new EPanel();
        pn.setSize(LayoutMetrics.HGAP, LayoutMetrics.VGAP);
        con.add(BorderLayout.NORTH, pn);
        EPanel eastPanel = new EPanel();
        eastPanel.setSize(LayoutMetrics.HGAP, LayoutMetrics.VGAP);
        con.add(BorderLayout.EAST, eastPanel);
        pn = new EPanel();
        eastPanel.setSize(LayoutMetrics.HGAP, LayoutMetrics.VGAP);
        con.add(BorderLayout.WEST, pn);
        pn = new EPanel();
        eastPanel.setSize(LayoutMetrics.HGAP, LayoutMetrics.VGAP);
        con.add(BorderLayout.SOUTH, pn);

        // The bounds are set a second time after the content is added, which leaves the dialog at
        // the stored position and size.
        super.setBounds(bounds);

        super.setResizable(true);
        super.addWindowListener(this);
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // The dialog is hidden first, and getBounds on the following lines still reports its last
        // size and position.
        super.setVisible(false);
        Config.mainView.setDocked(true);
        // The bounds must be saved before close so the next constructor reads this dialog's final
        // geometry.
        AppContext2.getController().setLayoutBounds(super.getBounds());
        AppContext2.getLayoutState(control).setActive(false);
        super.close();
        // 关闭对话框时，设置Config.layoutMode为false，也就退出了布局模式。
        Config.layoutMode = false;
        AppContext2.setModeState(control, 3, false);

    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }
}
