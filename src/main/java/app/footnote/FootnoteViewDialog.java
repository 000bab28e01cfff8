/*
 * Asks, with two radio buttons, whether to view the footnote area or the endnote area, and sizes
 * itself to fit the prompt text. On OK it closes and hands the button group to the
 * DocumentController, which reads the choice from it.
 */
package app.footnote;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.doc.api.control.DocumentController;

/**
 *	文本的脚注和尾注
 */
public class FootnoteViewDialog extends EDialog implements ActionListener {
	private int noteType;
	/**
	 * Shared across instances through the value that init returns.
	 */
	private static int windowState;
	private int width = UIConstants.DPIAdjust(200), height;
	private ERadioButton footNote,endNote;
	private EButtonGroup buttonGroup;
	private int choice;
	private boolean ok1;
	DocumentController listener;

	public FootnoteViewDialog(Frame owner, boolean modal, boolean footNote, DocumentController listener) {
		super(owner, modal);
		
		if (footNote) {
			setTitle("查看脚注");
		} else {
			setTitle("显示备注");
		}

		this.listener = listener;
		
		initLayout();
		show();
	}
	
	private void initLayout() {
		int n;
		FontMetrics fm=getFontMetrics(UIConstants.FONT);
		int n1=fm.stringWidth("这篇文档含有脚注和尾注，请选择:");
		n=Math.max(n1, 2 * LayoutMetrics.BUTTON_WIDTH) + UIConstants.DPIAdjust(20);
		
		int j= LayoutMetrics.ROW_HEIGHT;
		
		// When the prompt is wider than the default width, the text area grows by one reduced row
		// per wrapped line. At unscaled values, width 200 and a 450-pixel prompt give 450/190 = 2
		// extra rows. Otherwise width becomes the larger of the prompt width and two button
		// widths, plus 20.
		if (n1>width) {// 提示文字超出宽度时按折行增加文本高度
			j+=n1/(width-UIConstants.DPIAdjust(10))*(LayoutMetrics.ROW_HEIGHT-LayoutMetrics.SPACING);
		}else{
			width = n;
		}
		
		// The height stacks the text area, two option rows, the button row and the bottom margin.
		height = j + 2 * LayoutMetrics.OPTION_HEIGHT + LayoutMetrics.BUTTON_ROW_HEIGHT + LayoutMetrics.BOTTOM_MARGIN;
		
		new ETextArea("这篇文档含有脚注和尾注，请选择:", panel, 0, 0, width-UIConstants.DPIAdjust(10), j);
		footNote=new ERadioButton("查看脚注区(F)", true, 'F');
		footNote.added(panel, UIConstants.DPIAdjust(10),j);
		
		endNote=new ERadioButton("查看尾注区(E)", false, 'E');
		endNote.added(panel, UIConstants.DPIAdjust(10), footNote.getY() + LayoutMetrics.OPTION_HEIGHT);
	     
		// A noteType of 100 puts endNote first in the group.
		if(noteType==100){
			buttonGroup = new EButtonGroup(new ERadioButton[] { endNote, footNote }, this, null);
		}else{
			buttonGroup = new EButtonGroup(new ERadioButton[] { footNote, endNote }, this, null);
		}
		
		footNote.addActionListener(this);
		endNote.addActionListener(this);
		
		ok = new EButton("确定", panel, width-2 * LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP, height-LayoutMetrics.BUTTON_ROW_HEIGHT, this);
		cancel = new EButton("取消", panel, width-LayoutMetrics.BUTTON_WIDTH, height-LayoutMetrics.BUTTON_ROW_HEIGHT, this);
		windowState = init(windowState, width, height);
		ok.addActionListener(this);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object well = e.getSource();
		// choice is recorded on every action, including radio clicks, before the check for OK.
		choice= buttonGroup.getSelectIndex();
		if(well==ok){
			close();
			// The dialog closes before the controller runs.
			listener.execute(buttonGroup, -1, -1);
		}
	}
	public int getChoice() {
		return choice;
	}
	
	public boolean isConfirmed() {
		return ok1;
	}

	/**
	 * Releases the radio buttons and their group.
	 */
	protected void extraAction() {
		endNote = null;
		footNote = null;
		buttonGroup = null;
	}
}
