/*
 * Shows a dialog of eight check boxes, each tied to one PGProcess CHECK_ flag, and gathers the
 * ticked ones into a long bit mask. getCheckOptions builds the dialog, shows it and then reads the
 * mask. actionPerformed ORs in the flag of every ticked box, then hides and closes the dialog.
 */
package test.pg;

import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PGCheckOptionsDialog extends EDialog implements ActionListener{

	/**
	 * Starts at 0, and bits are only ever ORed in, never cleared.
	 */
	private long options;

	private ECheckBox styleDocumentCheck, slideCheck, presentationCheck, slideMasterCheck,
			noteMasterCheck, handoutMasterCheck,presentCheck, shapeCheck;

	public PGCheckOptionsDialog(final Frame parent){
		// The second argument to EDialog is true.
		super(parent, true);
		setTitle("选择需要验证的对象");
		// Two columns: the left one at x=20 with rows every 25 px from y=0, the right one at
		// x=200.
		styleDocumentCheck = new ECheckBox("选中的文本属性(D)", false, 'D',this);
		styleDocumentCheck.added(panel, 20, 0);

		slideCheck = new ECheckBox("当前幻灯片的属性(S)", false, 'S',this);
		slideCheck.added(panel, 20, 25);

		presentationCheck = new ECheckBox("当前简报文档属性(P)", false, 'P',this);
		presentationCheck.added(panel, 20, 50);

		slideMasterCheck = new ECheckBox("幻灯片母版属性(M)", false, 'M',this);
		slideMasterCheck.added(panel, 20, 75);

		noteMasterCheck = new ECheckBox("备注母版属性(N)", false, 'N',this);
		noteMasterCheck.added(panel, 20, 100);

		handoutMasterCheck = new ECheckBox("讲义母版属性(H)", false, 'H',this);
		handoutMasterCheck.added(panel, 20, 125);

		shapeCheck = new ECheckBox("自选图形属性(G)", false, 'G',this);
		shapeCheck.added(panel, 200, 0);

		presentCheck= new ECheckBox("幻灯片放映属性(F)", false, 'F',this);
		presentCheck.added(panel, 200, 25);


		ok = new EButton("确定");
		ok.added(panel, 320, 275, this);
		ok.addActionListener(this);
		init(-1, 400, 300);
	}

	static long getCheckOptions(final Frame parent){
		final PGCheckOptionsDialog pgdialog = new PGCheckOptionsDialog(parent);
		// options is read once show() returns; if the dialog closes without actionPerformed
		// running, the result is 0 and PGProcess opens nothing.
		pgdialog.show();
		return pgdialog.options;
	}

	@Override
	public void actionPerformed(ActionEvent e){
		// collect the selected checks into the option bit mask
		if(shapeCheck.isSelected()) {
			this.options |= PGProcess.CHECK_AUTOSHAPE_ATTR;
		}
		if(styleDocumentCheck.isSelected()) {
			this.options |= PGProcess.CHECK_PGDOC_ATTR;
		}
		if(slideCheck.isSelected()) {
			this.options |= PGProcess.CHECK_SLIDE_ATTR;
		}
		if(presentationCheck.isSelected()) {
			this.options |= PGProcess.CHECK_PRESENTATION_ATTR;
		}
		if(slideMasterCheck.isSelected()) {
			this.options |= PGProcess.CHECK_SLIDEMASTER_ATTR;
		}
		if (noteMasterCheck.isSelected()) {
			this.options |= PGProcess.CHECK_NOTEMASTER_ATTR;
		}
		if (handoutMasterCheck.isSelected()) {
			this.options |= PGProcess.CHECK_HANDOUTMASTER_ATTR;
		}
		if (presentCheck.isSelected()) {
			this.options |= PGProcess.CHECK_PRESENT_ATTR;
		}
		// Closing here lets getCheckOptions continue and return the mask just built.
		setVisible(false);
		close();
	}


}
