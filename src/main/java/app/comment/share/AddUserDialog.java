/*
 * Shows a modal dialog that asks for user names separated by semicolons and passes the raw text to
 * the callback. The constructor builds the UI, stores the callback and then calls show(). Because
 * the dialog is modal, show() blocks until it closes, so the callback must be assigned before that
 * call. OK is enabled only while the trimmed text is non-empty, but Enter in the text area submits
 * directly. submit forwards any text with a non-zero length and closes the dialog either way.
 */
package app.comment.share;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.EditEvent;
import app.api.edit.listener.CellEditorInterface;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

@SuppressWarnings("serial")
public class AddUserDialog extends EDialog implements ActionListener,CellEditorInterface,KeyListener{
	
	private int result ;
	private UserInputCallback callback;
	private ETextArea et;

	public AddUserDialog(AppContext2 context2,UserInputCallback callback) {
		super(context2.getMainFrame(),true);
		
		setTitle("添加用户");
		setResizable(false);
		
		buildUI();
		this.callback = callback;
		show();
	}
	
	private void buildUI(){
		int width=UIConstants.DPIAdjust(260);
		int eth = UIConstants.DPIAdjust(100);
		int x=0;
		int y=0;
		int w = 0;
		int h = 0;
		
		// x and w are still 0 here, so the width is the example text's width plus H_GAP, raised to
		// at least a DPI-adjusted 260.
		w = getFontMetrics(UIConstants.FONT).stringWidth("\u4f8b\u5982:user1;Domain\\name;someone@example.com")+(x + w) + LayoutMetrics.H_GAP;
		w = Math.max(w, width);
		
		//一、标签
		ELabel label = new ELabel("添加用户名称，使用分号分隔:");
		EBeanUtilities.added(label, panel, x, y, w, LayoutMetrics.ROW_HEIGHT);
		
		//二、输入框
		y += h + LayoutMetrics.ROW_HEIGHT;
		et = new ETextArea(w, eth, false);
		et.added(panel, x, y);
		
		//三、例如标签
		x = 0;
		// The y offset advances by the text area's height before the example label is placed.
		h = eth;
		y += h;
		EBeanUtilities.added(new ELabel("\u4f8b\u5982:user1;Domain\\name;someone@example.com"), panel, x,y,w, LayoutMetrics.ROW_HEIGHT);
		
		//四、按钮
		y += LayoutMetrics.ROW_HEIGHT+LayoutMetrics.V_GAP;
		// The two buttons are right-aligned: Cancel ends at w, and OK sits one button width plus a
		// gap to its left.
		ok = new EButton("确定", panel, (w - 2*LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.H_GAP), y, this);
		cancel = new EButton("取消", panel,(w - LayoutMetrics.BUTTON_WIDTH), y, this);
		ok.addActionListener(this);
		
		//五、输入框监听
		et.addEditListener(this);
		et.addKeyListener(this);
		
		y += LayoutMetrics.BUTTON_ROW_HEIGHT;
		// The final width and the accumulated height y set the dialog's size.
		result = init(result, w, y);
	}
	

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == ok ){
			submit();
		}
	}
	
	private void submit(){
		
		String tx = et.getText();
		// Only the untrimmed length is checked, so text made only of spaces is still forwarded.
		if(tx!=null && tx.length()>0)
			callback.addUsers(tx);
		close();
	}
	
	@Override
	public void caretUpdate(EditEvent e) {
		// Trimming keeps OK disabled while the text contains only whitespace.
		int len = et.getText().trim().length();
		ok.setEnabled(len > 0);
	}
	

	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() ==KeyEvent.VK_ENTER)
			submit();
	}

	@Override
	public void keyReleased(KeyEvent keyevent) {
		
	}

	@Override
	public void keyTyped(KeyEvent keyevent) {
		
	}
}
