/*
 * Menu item that holds a label and a numeric spinner for a row or column count. The spinner value
 * is copied into the pendingState of the command state's controller at build time, when editor
 * text is inserted or removed, and when Enter is released; values below 1 are stored as 0. Enter
 * also fires the item through doClick, so its action can read the count just typed.
 */
package app.sheet.menu;

import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import app.sheet.view.ObjectStateController;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.FocusManager;
import javax.swing.JPanel;

public class SpinnerMenuItem extends EMenuItem implements TextEventListener, KeyListener, MouseListener {
	public AppContext2 sheet;
	ESpinner spinner;
	ELabel label;

	public SpinnerMenuItem(AppContext2 sheet,String s, Object obj, int j, int k, boolean isRow, int max, boolean isLimited) {
		super(s, obj, j, k);
		this.sheet = sheet;
		buildControls(isRow, max, isLimited);
	}

	public static SpinnerMenuItem create(AppContext2 sheet,String s, Object obj, int j, int k, boolean isRow, int max, boolean isLimited) {
		return new SpinnerMenuItem(sheet,s, obj, j, k, isRow, max, isLimited);
	}

	private void buildControls(boolean isRow, int max, boolean isLimited){
		spinner = new ESpinner(1, 1, UIConstants.DPIAdjust(75));
		if(spinner.getEditor()!=null)
			spinner.getEditor().putClientProperty("editArea","normalView");
		// When limited, the spinner shows a text value instead of a number, but pendingState still
		// starts at max.
		if (isLimited)
			spinner.setValue("自动");

		else
			spinner.setValue(max);
		((ObjectStateController) sheet.getCommandState().getController(null, 0)).pendingState = max;
		if(spinner.getEditor()!=null)
			spinner.getEditor().getTextModel().addTextEventListener(this);
		spinner.addEditorKeyListener(this);
		label = new ELabel(isRow?"行数:":"列数:");
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panel.add(label);
		panel.add(spinner);
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
		layout.setHgap(1);
		layout.setVgap(1);
		panel.setLayout(layout);
		spinner.setPreferredSize(new Dimension(UIConstants.DPIAdjust(75), UIConstants.DPIAdjust(20)));
		Dimension size = super.getPreferredSize();
		// The width grows by 200 DPI-adjusted pixels over the plain item's size to fit the label
		// and spinner.
		setPreferredSize(new Dimension(size.width + UIConstants.DPIAdjust(200), size.height + UIConstants.DPIAdjust(2)));
		add(panel);
		// The editor's mouse listener is added only when UIConstants.OS is 1, the only case in
		// which mousePressed acts.
		if (UIConstants.OS == 1){
			spinner.getEditor().addMouseListener(this);
		}
	}

	@Override
	public void setEnabled(boolean flag) {
		// The null checks let this run before buildControls has created the children.
		if (spinner != null)
			spinner.setEnabled(flag);
		if (label != null)
			label.setEnabled(flag);
		super.setEnabled(flag);
	}

	@Override
	public void textInserted(TextEvent e) {
		if(spinner.getEditor() != null && e.getDocument() == spinner.getEditor().getDocument()){
			// Values below 1 are stored as 0, e.g. typing 0 or -3 gives pendingState 0.
			int i = (int) spinner.getValue();
			((ObjectStateController) sheet.getCommandState().getController(null, 0)).pendingState = i < 1 ? 0 : i;
		}
	}

	@Override
	public void textRemoved(TextEvent e) {
		if(spinner.getEditor() != null && e.getDocument() == spinner.getEditor().getDocument()) {
			int i = (int)spinner.getValue();
			((ObjectStateController) sheet.getCommandState().getController(null, 0)).pendingState = i < 1 ? 0 : i;
		}
	}

	@Override
	public void textChanged(TextEvent e) {
	}

	@Override
	public void textReplaced(TextEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (spinner.getEditor() != null && e.getKeyCode() == KeyEvent.VK_ENTER) {
			int i = (int) spinner.getValue();
			((ObjectStateController) sheet.getCommandState().getController(null, 0)).pendingState = i < 1 ? 0 : i;
			// Bit 0x2000 is set only while setPath(-3) runs, and cleared before doClick fires the
			// item.
			menuFlag |= 0x2000;
			setPath(-3);
			menuFlag &= ~0x2000;
			doClick(0);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * 获取spinner编辑框的焦点。
	 * mac环境，菜单弹窗情况下，点击spinner的编辑框，焦点未在编辑框上。需要将焦点给spinner编辑框
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (UIConstants.OS == 1 && spinner != null && spinner.getEditor() != null){
			if (e.getSource() == spinner.getEditor() && !spinner.getEditor().hasFocus()){
				FocusEvent fe = new FocusEvent(spinner.getEditor(),FocusEvent.FOCUS_GAINED,false);
				FocusManager.getCurrentManager().dispatchEvent(fe);
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
