/*
 * Entry point for inspecting presentation attributes. It asks PGCheckOptionsDialog for a bit mask,
 * then for each set flag builds the matching panel and shows it through TestDialog with its title,
 * one flag after another in a fixed order. The autoshape flag is handed to COMProcess instead,
 * with the same frame and context.
 */
package test.pg;

import emo.system.AppContext2;

import java.awt.Frame;

import test.TestDialog;
import test.com.COMProcess;

public class PGProcess {

	/**
	 * Each flag is a single distinct bit, so flags combine in one mask without overlap.
	 */
	static final long CHECK_AUTOSHAPE_ATTR = 0x8000000000000000l;
	static final long CHECK_PGDOC_ATTR = 0x4000000000000000l;
	static final long CHECK_SLIDE_ATTR = 0x1000000000000000l;
	static final long CHECK_PRESENTATION_ATTR = 0x0800000000000000l;
	static final long CHECK_SLIDEMASTER_ATTR = 0x0400000000000000l;
	static final long CHECK_NOTEMASTER_ATTR= 0x0200000000000000l;
	static final long CHECK_HANDOUTMASTER_ATTR = 0x0100000000000000l;
	static final long CHECK_PRESENT_ATTR = 0x0080000000000000l;




	/**
	 * Indexed by each branch's position in process, not by bit; autoshape has no entry because
	 * COMProcess handles it.
	 */
	private static final String[] TITLES = { "选中的文本属性", "当前幻灯片的属性",
			"当前简报文档属性", "幻灯片母版属性", "备注母版属性", "讲义母版属性", "当前放映属性"} ;

	public static void process(Frame frame,AppContext2 appTarget){

		long options = PGCheckOptionsDialog.getCheckOptions(frame);

		// Example: a mask of CHECK_SLIDE_ATTR|CHECK_PRESENT_ATTR shows SlidePanel under TITLES[1],
		// then PlayPanel under TITLES[6].
		if((options & CHECK_PGDOC_ATTR) != 0){
			PDefaultStyledDocumentPanel p = new PDefaultStyledDocumentPanel(appTarget);
			TestDialog.show(frame, p, TITLES[0]);
		}
		if((options & CHECK_SLIDE_ATTR) != 0){
			SlidePanel p = new SlidePanel();
			TestDialog.show(frame, p, TITLES[1]);
		}
		if((options & CHECK_PRESENTATION_ATTR) != 0){
			PresentationPanel p = new PresentationPanel(appTarget);
			TestDialog.show(frame, p, TITLES[2]);
		}
		if((options & CHECK_SLIDEMASTER_ATTR) != 0){
			SlideMasterPanel p = new SlideMasterPanel(appTarget);
			TestDialog.show(frame, p, TITLES[3]);
		}
		if((options & CHECK_NOTEMASTER_ATTR) != 0){
			NoteMasterPanel p = new NoteMasterPanel();
			TestDialog.show(frame, p, TITLES[4]);
		}
		if((options & CHECK_HANDOUTMASTER_ATTR) != 0){
			HandoutMasterPanel p = new HandoutMasterPanel();
			TestDialog.show(frame, p, TITLES[5]);
		}
		if((options & CHECK_PRESENT_ATTR) != 0){
			PlayPanel p = new PlayPanel();
			TestDialog.show(frame, p, TITLES[6]);
		}
		if((options & CHECK_AUTOSHAPE_ATTR) != 0){
			COMProcess.process(frame, appTarget);
		}

	}

}
