/*
 * Modal dialog that shows an old name beside a field for a new one, and records whether the user
 * confirmed with OK. The constructor lays out labels, the field and two buttons at fixed offsets
 * on the dialog's panel. actionPerformed sets the flag and closes the dialog when OK fires, and
 * callers read isOK and nameField afterwards.
 */
package app.search;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETextField;
import emo.system.AppContext2;
import ui.LayoutMetrics;
import app.ui.layout.ToolbarLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NameConflictDialog extends EDialog implements ActionListener{
	public ETextField nameField = new ETextField();
	/**
	 * False until OK is pressed, so closing any other way reports not confirmed.
	 */
	boolean confirmed;
	
	/**
	 * Shared by all instances: the value returned by init is stored and passed to the next
	 * dialog's init.
	 */
	private static int lastPosition;
	
	public NameConflictDialog(AppContext2 ac,String oldName){
		super(ac.getFrame(),true);
		// Total content height: three text rows, a section gap and one button row; the buttons sit
		// at this height minus the button height.
		int OK_LABEL_HEIGHT = (LayoutMetrics.rowHeight)*3+LayoutMetrics.sectionGap+LayoutMetrics.buttonHeight;
		this.setTitle("名称冲突");
		ELabel t1 = new ELabel("名称不能与引用的形式相同。");
		ELabel t2 = new ELabel("旧的名称:  "+oldName);
		nameField.setPreferredSize(new Dimension(ToolbarLayout.toolbarHeight,LayoutMetrics.fieldHeight));
		// Offset of the field past its label, measured from the label text plus a gap; the dialog
		// width is the field width plus this offset.
		int xx = nameField.getFontMetrics(t1.getFont()).stringWidth("新的名称:")+LayoutMetrics.labelGap;
		t1.added(panel,0,0);
		t2.added(panel,0,LayoutMetrics.rowHeight);
		nameField.added(panel,0,2*LayoutMetrics.rowHeight,new ELabel("新的名称:",'N'),xx ,this);		
		ok = new EButton("确定");
		ok.addActionListener(this);
		// OK starts two button widths and a margin left of the right edge, and cancel one button
		// width left, so cancel ends at the edge with a margin between the buttons.
		ok.added(panel, ToolbarLayout.toolbarHeight+xx-LayoutMetrics.buttonWidth*2-LayoutMetrics.margin, OK_LABEL_HEIGHT - LayoutMetrics.buttonHeight,this);
		cancel = new EButton("取消");
		cancel.added(panel, ToolbarLayout.toolbarHeight+xx-LayoutMetrics.buttonWidth, OK_LABEL_HEIGHT-LayoutMetrics.buttonHeight,this);
		lastPosition = init(lastPosition,ToolbarLayout.toolbarHeight+xx,OK_LABEL_HEIGHT);
	}
	
	public void actionPerformed(ActionEvent e){
		// Only OK is handled; other sources leave confirmed unchanged.
		if(e.getSource()==ok){
			confirmed =true;
			close();
		}
	}
	
	public boolean isOK() {
		return confirmed;
	}
}
