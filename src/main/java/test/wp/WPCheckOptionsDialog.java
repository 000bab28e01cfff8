/*
 * Shows a modal dialog with one check box per verification area and turns the ticked boxes into a
 * bit mask of WPProcess CHECK_* flags. getCheckOptions builds the dialog and blocks in show()
 * while the dialog is open. It then returns the mask that actionPerformed filled when OK was
 * pressed. If the dialog is closed without OK, actionPerformed never runs and the mask stays 0.
 */
package test.wp;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WPCheckOptionsDialog extends EDialog implements ActionListener{
	/**
	 * OR of the WPProcess flags for the ticked boxes; stays 0 until actionPerformed runs.
	 */
	private long options = 0;
	private ECheckBox freeTableCheck, documentCheck, headAndFootCheck, noteCheck,
						captionCheck, bulletNumberCheck, contentAndIndexCheck,
						shapeCheck,viewCheck;

	public WPCheckOptionsDialog(Frame f) {
		// true makes the dialog modal, which is what lets getCheckOptions read options right after
		// show() returns.
		super(f, true);
		setTitle("选择需要验证的对象");
		freeTableCheck = new ECheckBox("自有表格的属性(F)", false, 'F', this);
		freeTableCheck.added(panel, 0, 0);
		documentCheck = new ECheckBox("页面、段落、正文（包括域、超链接、文档网格、拼音）(D)", false, 'D', this);
		documentCheck.added(panel, 0, 20);
		headAndFootCheck = new ECheckBox("页眉页脚属性(H)", false, 'H', this);
		headAndFootCheck.added(panel, 0, 40);
		noteCheck = new ECheckBox("脚注尾注(N)", false, 'N', this);
		noteCheck.added(panel, 0, 60);
		captionCheck = new ECheckBox("题注(C)", false, 'C', this);
		captionCheck.added(panel, 0, 80);
		bulletNumberCheck = new ECheckBox("项目符号(B)", false, 'B', this);
		bulletNumberCheck.added(panel, 0, 100);
		contentAndIndexCheck = new ECheckBox("索引目录(I)", false, 'I', this);
		contentAndIndexCheck.added(panel, 0, 120);
		viewCheck = new ECheckBox("视图布局(V)", false, 'V', this);
		viewCheck.added(panel, 0, 140);
		
		shapeCheck = new ECheckBox("自选图形属性(G)", false, 'G', this);
		// x 200 places the shape option in a second column beside the first nine rows.
		shapeCheck.added(panel, 200, 0);
		
		ok=new EButton("确定");
		ok.added(panel, 320, 275, this);
		ok.addActionListener(this);
		
		init(-1, 400, 300);
	}

	/**
	 * Returns 0 when nothing is ticked or OK is never pressed, and WPProcess.process then opens no
	 * test dialog.
	 */
	static long getCheckOptions(Frame f) {
		WPCheckOptionsDialog cod = new WPCheckOptionsDialog(f);
		cod.show();
		return cod.options;
	}
	
	/**
	 * Each selected box ORs in its own bit, so ticking the free-table and note boxes gives 1 | 8 =
	 * 9.
	 */
	public void actionPerformed(ActionEvent e){
		if(freeTableCheck.isSelected())
			options|=WPProcess.CHECK_FREETABLE_ATTR;
		
		if(documentCheck.isSelected())
			options|=WPProcess.CHECK_DOCUMENT_ATTR;
		
		if(headAndFootCheck.isSelected())
			options|=WPProcess.CHECK_HEADERFOOTER_ATTR;
		
		if(noteCheck.isSelected())
			options|=WPProcess.CHECK_NOTE_ATTR;
		
		if(captionCheck.isSelected())
			options|=WPProcess.CHECK_CAPTION_ATTR;
		
		if(bulletNumberCheck.isSelected())
			options|=WPProcess.CHECK_BULLETNUMBER_ATTR;
		
		if(contentAndIndexCheck.isSelected())
			options|=WPProcess.CHECK_CONTENTANDINDEX_ATTR;
		
		if(viewCheck.isSelected())
			options|=WPProcess.CHECK_VIEW_LAYOUT;
		
		if(shapeCheck.isSelected())
			options|=WPProcess.CHECK_AUTOSHAPE_ATTR;
		
		// Hiding the dialog ends the modal show() call in getCheckOptions, which then returns the
		// mask.
		setVisible(false);
		close();
	}
}
