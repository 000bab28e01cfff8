/*
 * Runs the word-processor verification tests. process gets a flag mask from WPCheckOptionsDialog,
 * then checks the flags in a fixed order and opens one TestDialog per set flag. Each dialog gets a
 * panel from getPanel and a title from TITLES. The shape flag goes to COMProcess instead.
 * wpProcess opens the non-modal automated test dialog and does not use the flags.
 */
package test.wp;

import emo.system.AppContext2;

import java.awt.Frame;

import javax.swing.JPanel;

import test.TestDialog;
import test.com.COMProcess;
import test.wp.autotest.AutoTestDialog;

public class WPProcess {
	
	/**
	 * Each flag is a distinct single bit, so several can be ORed into one long and tested with &.
	 */
	static final long CHECK_FREETABLE_ATTR = 1;
	
	static final long CHECK_DOCUMENT_ATTR = 2;
	
	static final long CHECK_HEADERFOOTER_ATTR = 4;
	
	static final long CHECK_NOTE_ATTR = 8;
	
	static final long CHECK_CAPTION_ATTR = 16;
	
	static final long CHECK_BULLETNUMBER_ATTR = 32;
	
	static final long CHECK_CONTENTANDINDEX_ATTR = 64;
	//视图布局验证
	static final long CHECK_VIEW_LAYOUT = 128;
	
	/**
	 * Long.MIN_VALUE is bit 63, the sign bit, so it never overlaps the flags 1 to 128.
	 */
	static final long CHECK_AUTOSHAPE_ATTR = Long.MIN_VALUE;
	
	
	/**
	 * Index i belongs to flag 1 << i: TITLES[7] goes with CHECK_VIEW_LAYOUT = 128. The shape flag
	 * has no title.
	 */
	private static final String [] TITLES = {"仅可验证选中的自有表格的属性", "仅可验证选中的段落、正文及页面属性", "仅可验证选中的页眉页脚的属性",
		"仅可验证选中的脚注尾注的属性", "仅可验证选中的题注的属性", "仅可验证选中的项目符号的属性", "仅可验证选中的索引目录的属性",
		"验证视图布局的结果"};
	
	public static void wpProcess(Frame f, AppContext2 mctrl) {
		new AutoTestDialog(f, mctrl, false);
	}
	
	public static void process(Frame f, AppContext2 mctrl) {
		// Blocks until the modal options dialog is hidden.
		long options = WPCheckOptionsDialog.getCheckOptions(f);
		
		if( (options&CHECK_FREETABLE_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_FREETABLE_ATTR), TITLES[0]);
		
		if( (options&CHECK_DOCUMENT_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_DOCUMENT_ATTR), TITLES[1]);
		
		if( (options&CHECK_HEADERFOOTER_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_HEADERFOOTER_ATTR), TITLES[2]);
		
		if( (options&CHECK_NOTE_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_NOTE_ATTR), TITLES[3]);
		
		if( (options&CHECK_CAPTION_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_CAPTION_ATTR), TITLES[4]);
		
		if( (options&CHECK_BULLETNUMBER_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_BULLETNUMBER_ATTR), TITLES[5]);
		
		if( (options&CHECK_CONTENTANDINDEX_ATTR) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_CONTENTANDINDEX_ATTR), TITLES[6]);
		
		if( (options&CHECK_VIEW_LAYOUT) != 0)
			TestDialog.show(f, getPanel(mctrl, CHECK_VIEW_LAYOUT), TITLES[7]);
		
		// The shape flag opens no panel dialog, which is why getPanel and TITLES have no entry for
		// it.
		if( (options&CHECK_AUTOSHAPE_ATTR) != 0)
			COMProcess.process(f, mctrl);
		
	}
	
	
	/**
	 * Returns the panel for the first bit matched in this if chain. process only passes single
	 * flags, so the order of the checks does not change the result. It returns null for the shape
	 * flag or for 0.
	 */
	private static JPanel getPanel(AppContext2 mctrl, long type) {
		
		if( (type&CHECK_FREETABLE_ATTR) != 0)
			return new FreeTablePanel();
		else if( (type&CHECK_DOCUMENT_ATTR) != 0 )
			return new DocumentPanel();
		else if( (type&CHECK_HEADERFOOTER_ATTR) != 0 )
			return new HeadAndFootPanel();
		else if( (type&CHECK_NOTE_ATTR) != 0 )
			return new NotePanel();
		else if( (type&CHECK_CAPTION_ATTR) != 0 )
			return new CaptionPanel();
		else if( (type&CHECK_BULLETNUMBER_ATTR) != 0 )
			return new BulletNumberPanel();
		//视图布局
        else if( (type&CHECK_VIEW_LAYOUT) != 0 )
            return new ViewLayout(mctrl);
		else if( (type&CHECK_CONTENTANDINDEX_ATTR) != 0 )
			return new ContentAndIndexPanel();
		
		return null;
	}

}
