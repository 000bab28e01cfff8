/*
 * A composite control: an ERange$Editor text field plus a trailing button for entering a cell
 * range in a dialog. Every request to the application goes through checkObject, which finds the
 * enclosing Frame and passes numeric codes to EShortcut.checkObject. In a normal range the button,
 * or openRangeDialog, hides the owning dialog and opens an ERange$RangeDialog with a floating
 * copy; in the copy the button closes it. The class also validates its text through checkValid,
 * getErrorType and showError, and attaches the editor to the dialog held in a weak reference.
 */
package emo.ebeans;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.Timer;

public class ERange extends JComponent implements ActionListener, AutoCheckable, Titleable {

	/**名称标签*/
	private ELabel label;
	/**前置名称*/
	private String prefix;
	/**mnemonic of ELabel*/
	private int mnemonic;

	EButton button;

	public ERange$Editor editor;
	boolean floating;

	/**
	 * Filled by EBeanUtilities.add in setDialog; thisDialog resolves it to the owning JDialog.
	 */
	private WeakReference dialog;
	ERange$RangeDialog rangeDialog;
	private javax.swing.event.ChangeListener listener;

	/**
	 * Bit 1 picks code 36 over 35 and enables the checkObject(30) check; 0x400 bypasses address
	 * lookup; 0x40 allows empty text; 0x10 makes replace insert at the caret.
	 */
	int flag;
	/**
	 * Last text the editor reported, kept current by setText and fireCaretUpdate.
	 */
	String string;
	/**
	 * One-shot 100 ms timer; when it fires, actionPerformed sets editor mode 0x80.
	 */
	Timer timer;
	public boolean processmouse = false;

	/**新建一个ERange, 共三参数。<br>
	 * 第一个参数:文本, 可为null, 表示没有初始文本;<br>
	 * 第二个参数:x轴尺寸, 含结尾按钮;<br>
	 * 第三个参数:标志。
	*/
	public ERange(String text,int x,int anInt) {
		this(text,x,anInt,false);
	}

	/**
	 * 新建一个ERange, 共三个参数:<br>
	 * 第一个参数:文本, 可为null, 表示没有初始文本;<br>
	 * 第二个参数:x轴尺寸, 含结尾按钮;<br>
	 * 第三个参数:为true时标志为0, 否则为16;<br>
	 */
	public ERange(String text,int x, boolean isFloat){
		// The boolean only chooses the flag; the component this creates is never floating.
		this(text, x, isFloat==true?0:16);
	}

	protected ERange(String text,int x, int anInt, boolean isFloat){
		floating = isFloat;
		flag = anInt;
		add(editor = new ERange$Editor(this));
		setBorder(EBorder.TEXT_BORDER);

		// Widths below DPIAdjust(21) are raised to it.
		Dimension pdd = new Dimension(x<UIConstants.DPIAdjust(21) ? UIConstants.DPIAdjust(21) : x, LayoutMetrics.fieldHeight);
		setPreferredSize(pdd);
		if (text != null) {
			setText(text);
		}
	}

	protected Object checkObject(int n, Object v){
		Component cc = getParent();
		// Stops at the first Frame ancestor; with none, null is passed on.
		while (cc != null && !(cc instanceof Frame)) {
			cc = cc.getParent();
		}
		return EShortcut.checkObject(cc, n, v);
	}

	/**
	   * 首次布局时创建结尾按钮, 然后放置编辑框和按钮。
	   */
	public void doLayout() {
		if (button == null) {
			// The icon code goes in the upper 16 bits, 0x4f for a floating range and 0x4e
			// otherwise.
			int n = floating? 0x4f : 0x4e;
			button = new EButton(this,
					(Icon) checkObject(n << 16 | 0x34, null), 3);
			setButton(isEnabled());
			add(button);
		}
		// Example at 16 px for the button and width 200: the editor spans 2..181 and the button
		// 182..198.
		int rr = getHeight() - 4;
		int ll = getWidth();
		int x = UIConstants.DPIAdjust(16);
		editor.setBounds(2,2,ll-x-3-2,rr);
		button.setBounds(ll-x-2,2,x,rr);
	}

	public void paintComponent(Graphics g) {
		UI2019.get(g, true)
			  .rect(0, 1, getWidth(), getHeight() - 2, UIConstants.DPIAdjust(8), 0, isEnabled()?  Color.white : UIConstants.C2019_PANEL,
					  0);
	}

	public void actionPerformed(ActionEvent e)
	{
		final ERange$Editor editor = this.editor;
		if(e == null){
			// A null event refocuses a non-floating editor with bit 1 set, so the move is not
			// taken as an edit; a modal dialog also gets select-all.
			if(floating == false){
				JDialog dialog = thisDialog();
				if(dialog != null && dialog.getFocusOwner() != editor){
					editor.skipFlag |= 1;
					editor.requestFocus();
					if(dialog.isModal()){
						editor.selectAll();
					}
					editor.skipFlag &= ~1;
				}
			}
			return ;
		}
		if(e.getID() == 100){
			// Events with ID 100 are passed on as code 0x1d with the flag.
			checkObject(flag << 16 | 0x1d, null);
			return ;
		}
		Object obj = e.getSource();
		if(obj == timer){
			editor.setMode(0x80);
		}
		else if(obj == button){
			if(floating == true) {
				rangeDialog.close();
				return;
			}
			JDialog thisDialog = thisDialog();
			if(thisDialog == null){
				return;
			}

			// The current text is sent only while editor bit 2 is clear; otherwise null.
			String text = (editor.skipFlag&2)==0 ? editor.getText() : null;
			Object obj_;
			if ((flag & 0x400) == 0) {
				int v = (flag&1)==0 ? 35 : 36;
				obj_ = checkObject(v, text);
			}
			else {
				obj_ = this;
			}
			// A null answer cancels and leaves the dialog visible.
			if(obj_ == null){
				return;
			}
			thisDialog.setVisible(false);
			editor.setMode(0x400);
			java.awt.Container parent = thisDialog.getParent();
			// The floating dialog gets the same owner as the hidden dialog.
			ERange$RangeDialog range = parent instanceof Dialog
							  ? new ERange$RangeDialog((Dialog)parent)
							  : new ERange$RangeDialog((Frame)parent);
			range.init(thisDialog, this, obj_);
		}
		else if(editor != null){
			// Timer events from ERange$RangeDialog.extraAction arrive here with a null command:
			// the dialog is shown again and the focus timer later sets mode 0x80.
			if((editor.skipFlag & 4) != 0 || e.getActionCommand()==null) {
				if (listener != null) {
					listener.stateChanged(new javax.swing.event.ChangeEvent(this));
				}
				editor.setMode(-1153);
				setFocusTimerEnabled();
				thisDialog().show();
			}
			else{
				editor.replace(e.getActionCommand());
				if (thisDialog().isModal()) {
					thisDialog().requestFocus();
				}
			}

		}
	}

	/**
	 * 打开range输入界面
	 * @param process true 点击非输入界面关闭输入界面;false 点击非输入界面不关闭
	 */
	public void openRangeDialog(boolean process) {
		// On a floating copy, false only records the choice and closes the dialog.
		if (!process && floating) {
			this.processmouse = process;
			rangeDialog.close();
			return;
		}
		this.processmouse = process;
		JDialog thisDialog = thisDialog();
		if(thisDialog == null){
			return;
		}

		String text = (editor.skipFlag&2)==0 ? editor.getText() : null;
		Object obj_;
		if ((flag & 0x400) == 0) {
			int v = (flag&1)==0 ? 35 : 36;
			obj_ = checkObject(v, text);
		}
		else {
			obj_ = this;
		}
		if(obj_ == null){
			return;
		}
		thisDialog.setVisible(false);
		editor.setMode(0x400);
		java.awt.Container parent = thisDialog.getParent();
		ERange$RangeDialog range = parent instanceof Dialog
						  ? new ERange$RangeDialog((Dialog)parent)
						  : new ERange$RangeDialog((Frame)parent);
		range.init(thisDialog, this, obj_);
		// Same steps as the button branch, plus recording the mouse choice on the new dialog.
		range.setProcessMouse(processmouse);
	}

	void setButton(boolean enable) {
		if (editor != null) {
			// ownerType 2 disables the button unless flag 0x8000 is set; a non-null
			// checkObject(27) disables it too.
			if(editor.focusManager.ownerType == 2 && (flag&0x8000)==0){
				enable = false;
			}
		}
		if (enable && checkObject(27, null) != null) {
			enable = false;
		}
		button.setEnabled(enable);
	}

	public void setChangeListener(javax.swing.event.ChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 未设置0x400标志时，按编辑框文本取得单元格地址；
	 * 设置了该标志或文本为空时，返回null；
	 */
	public Object getCellAddress() {
		if ((flag & 0x400) != 0) {
			return null;
		}
		Object rangeObject = null;
		String text = editor.getText();
		int len;
		if (text != null && (len = text.length()) > 0) {
			// "=A1" is looked up as "A1"; a lone "=" gives null.
			if (text.charAt(0) == '=') {
				if (len < 2) {
					return null;
				}
				text = text.substring(1,len);
			}
			rangeObject = checkObject(38, text);
		}
		return rangeObject;
	}

	public String getText() {
		return editor.getText();
	}

	public void setText(String text){
		final ERange$Editor editor = this.editor;
		string = text;
		editor.setText(text);
	}

	public void setAbsolute(boolean flag) {
		// true clears bits 2 and 4; false sets both.
		this.flag = flag ? (this.flag & ~6) : (this.flag | 6);
	}

	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		editor.setEnabled(flag);
		if (button != null){
			setButton(flag);
		}
		if (label != null) {
			label.setEnabled(flag);
		}
	}

	public void added(java.awt.Container parent, int first, int next,
					  ELabel label, int y, EListener listener){
		EBeanUtilities.added(this, this, parent, first, next, label, y);
		if (listener != null) {
			setDialog(listener);
		}
	}

	public void setTitleLabel(ELabel l) {
		if (l != null) {
			mnemonic = l.getDisplayedMnemonic();
			label = l;
			if (dialog != null) {
				setDialog(dialog);
			}
		}
	}

	public ELabel getTitleLabel(){
		return label;
	}

	/**
	 * 设置前置名称。
	 * @param pref 前置名称。
	 */
	public void setPrefix(String pref){
		this.prefix = pref;
	}

	public String getPrefix(){
		return this.prefix;
	}

	public void clearReference() {
		prefix = null;
		dialog = null;
		timer = null;
		listener = null;
		if (label != null) {
			label.setLabelFor(null);
			label = null;
		}
		if (editor != null) {
			editor.clearReference();
			editor = null;
		}
		button = null;
		removeAll();
	}

	public void setDialog(Object target) {
		if(target == null){
			remove();
			dialog = null;
		}
		else{
			dialog = EBeanUtilities.add(target, editor, mnemonic);
			EListener lis = EBeanUtilities.toListener(dialog);
			// None of the 0x1410 bits may be set for the range to be checked automatically.
			if(lis instanceof EDialog && (flag&0x1410)==0){
				((EDialog)lis).registerAutoCheckable(this);
			}
		}
		if (label != null && mnemonic != 0) {
			label.setLabelFor(editor);
		}

	}

	public boolean isEditFunction() {
		if (dialog == null) {
			return false;
		}
		Object obj = dialog.get();
		return obj instanceof app.formula.dialog.FunctionArgsDialog;
	}

	/**把编辑框从所属对话框中移除。*/
	public void remove(){
		EBeanUtilities.remove(editor,dialog);
	}

	public void setVisible(boolean flag) {
		super.setVisible(flag);
		if (label != null) {
			label.setVisible(flag);
		}
		// Showing reattaches the editor to the remembered dialog; hiding detaches it.
		if (flag) {
			if (dialog != null) {
				setDialog(dialog);
			}
		}
		else {
			remove();
		}
	}

	JDialog thisDialog(){
		return (JDialog)EBeanUtilities.toListener(dialog);
	}

	void setFocusTimerEnabled() {
		// A single timer is reused; later calls restart it.
		if (timer == null) {
			timer = new Timer(100,this);
			timer.setRepeats(false);
			timer.start();
		}
		else {
			timer.restart();
		}
	}

	public boolean checkValid(Object data, int flag) {
		// Only flag 0 runs validation; other values always pass.
		if (flag == 0) {
			int type = getErrorType();
			if (type > 0) {
                showError(type);
                return false;
			}
		}
		return true;
	}

	public int getErrorType(){
		// Returns 0 when valid, 6 for empty text unless flag 0x40, 2 for a plain number, 5 for
		// digits then a letter ("12AB"), and 3 otherwise ("1:2", "abc"). A found address gives 1
		// or 2 only when flag bit 1 is set and checkObject(30) answers.
		Object rang = getCellAddress();
		if(rang == null){
			String text = editor.getText();
			if (text == null || text.length() == 0){
				return (flag&0x40)==0 ? 6 : 0;
			}
			try	{
				Double.parseDouble(text);
				return 2;
			}
			catch (Exception err) {
				char chs = text.charAt(0);
				if (chs >= '0' && chs <= '9') {
					for (int i = 1; i < text.length(); i++) {
						chs = text.charAt(i);
						if (chs >= 'A' && chs <= 'Z' ||
							chs >= 'a' && chs <= 'z') {
							return 5;
						}
						else if (chs < '0' || chs > '9') {
							break;
						}
					}
					return 3;
				}
			}
			return 3;
		}
		else {
			if ((flag & 1)==1) {
				Object so = checkObject(30, rang);
				if (so != null) {
					return so == rang ? 2 : 1;
				}
			}
		}
		return 0;
	}

	public void showError(int type) {
		editor.selectAll();
		editor.requestFocus();
		String num = "w10268";
		// Types 2 and 5 share one message key; types not listed use the first key.
		if (type == 2) {
			num = "w10071";
		}
		else if (type == 5) {
			num = "w10071";
		}
		else if (type == 3) {
			num = "w10110";
		}
		else if (type == 6) {
			num = "w10111";
		}
		checkObject(25, new Object[]{EBeanUtilities.toListener(dialog), num});
	}

	public String checkText(int index){
		// Only index 0 with error type 3 yields a message.
		if (index == 0 && getErrorType() == 3) {
			return "w10110";
		}
		return null;
	}
}
