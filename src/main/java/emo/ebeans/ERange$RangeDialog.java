/*
 * A non-modal dialog that holds a floating copy of an ERange while the original's dialog is
 * hidden. init builds the copy (floating, flag 0x1000), moves text, caret and selection across,
 * copies the prefix or label text, and places itself where the hidden dialog was. extraAction
 * moves the text back and starts a one-shot 10 ms timer on the original range. actionPerformed
 * raises the dialog on a null event, reopens range picking for a SheetView source when
 * processMouse is set, and otherwise inserts the command text into the copy.
 */
package emo.ebeans;

import ui.LayoutMetrics;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.Timer;

class ERange$RangeDialog extends EDialog implements ActionListener
{
	protected ERange range,old;
	private boolean processMouse;

	ERange$RangeDialog(Frame owner){
		super(owner, false);
	}

	ERange$RangeDialog(Dialog owner){
		super(owner, false);
	}

	void init(JDialog old1, ERange old, Object obj){
		dialogFlag |= 0x400;
		setTitle(old1.getTitle());
		int width = old1.getWidth();
		this.old = old;
		int flag = old.flag;
		if((flag&2) > 0){
			flag |= 4;
		}
		// Flag 0x1000 falls inside the 0x1410 mask, so setDialog does not register the copy as
		// AutoCheckable.
		final ERange range = this.range = new ERange(null, width, flag|0x1000, true);
		if((old.editor.mode&2)==0){
			range.editor.mode &= ~2;
		}
		range.rangeDialog = this;
		moveEditor(old, range);
		range.added(panel,0,0,null,0,this);
		range.editor.setUpdateListener(old.editor.updataListener);
		
		String pref = old.getPrefix();
		if (pref == null && old.getTitleLabel() != null){
			pref = old.getTitleLabel().getText();
		}
		range.setPrefix(pref);
		init(-1, width, LayoutMetrics.fieldHeight, UIConstants.OS != 0);
		setLocation(old1.getLocation());
		range.editor.flag = flag;
		old.checkObject(0x32 | (flag|0x80)<<16, this);
		if(obj instanceof Object[]){
			// Bit 4 makes actionPerformed skip replace while the initial object is replayed.
			range.editor.skipFlag |= 4;
			old.checkObject(31, obj);
			range.editor.skipFlag &= ~4;
		}
		show();
	}

	private void moveEditor(ERange from, ERange to){
		ERange$Editor t = to.editor;
		ERange$Editor f = from.editor;
		t.rangeStart = f.rangeStart;
		t.rangeEnd = f.rangeEnd;
		// Bit 1 keeps fireCaretUpdate from treating the copied text as a user edit.
		t.skipFlag = f.skipFlag|1;
		if(!f.getText().equals(to.string)){
			t.setText(to.string = f.getText());
		}
		t.setCaretPosition((int)f.getSelectionStart());
		t.moveCaretPosition((int)f.getSelectionEnd());
		t.skipFlag &= ~1;
	}

	protected void extraAction()	{
		ERange range = this.range;
		if(range == null){
			return ;
		}
		if(range.thisDialog().isModal()){
			old.checkObject(56, this);
		}
		old.checkObject(0x1d | range.flag<<16, null);
		range.rangeDialog = null;
		moveEditor(range, old);
		// A Swing Timer's action command is null unless set, so ERange.actionPerformed takes its
		// re-show branch for the original dialog.
		Timer timer=new Timer(10,old);
		timer.setRepeats(false);
		timer.start();
		this.range = null;
		old = null;
	}

	public void actionPerformed(ActionEvent e){
		if(e == null){
			toFront();
		}
		else if(e.getSource() instanceof app.sheet.view.SheetView){
			if(processMouse){
				range.openRangeDialog(false);
			}
		}
		else if((range.editor.skipFlag&4) == 0){
			range.editor.replace(e.getActionCommand());
		}
	}

	public void setProcessMouse(boolean processMouse) {
		this.processMouse = processMouse;
	}

	public boolean getProcessMouse() {
		return processMouse;
	}

}
