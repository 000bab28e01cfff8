/*
 * Keeps twelve shared ToolSelector instances in static fields, created together on first use.
 * select returns one of ten of them and stores it in defaultTool. release clears them all so the
 * next call creates new ones.
 */
package app.sheet.format;

import app.format2.CellStyle2;

public class ToolSelector extends CellStyle2 {
	
	public static ToolSelector defaultTool;
	
	public static ToolSelector selectTool;
	
	public static ToolSelector fillTool;
	
	public static ToolSelector eraseTool;
	
	public static ToolSelector zoomTool;
	
	public static ToolSelector handTool;
	
	public static ToolSelector textTool;
	
	public static ToolSelector lineTool;
	
	public static ToolSelector shapeTool;
	
	public static ToolSelector imageTool;
	
	public static ToolSelector noteTool;
	
	public static ToolSelector commentTool;
	
	public ToolSelector(Object owner) {
		super(owner);
	}
	
	/**
	 * The instances are built only while defaultTool is null, so owners passed on later calls are
	 * ignored until release is called.
	 */
	public static void initTools(Object owner) {
		if (defaultTool == null) {
			defaultTool = new ToolSelector(owner);
			selectTool = new ToolSelector(owner);
			fillTool = new ToolSelector(owner);
			eraseTool = new ToolSelector(owner);
			zoomTool = new ToolSelector(owner);
			handTool = new ToolSelector(owner);
			textTool = new ToolSelector(owner);
			lineTool = new ToolSelector(owner);
			shapeTool = new ToolSelector(owner);
			imageTool = new ToolSelector(owner);
			noteTool = new ToolSelector(owner);
			commentTool = new ToolSelector(owner);
		}
	}
	
	// The chosen instance is stored back into defaultTool before it is returned.
	public static CellStyle2 select(Object owner, int index) {
		initTools(owner);
		// Indexes 0 and anything outside 1 to 9 keep whatever defaultTool already holds. noteTool
		// and commentTool are never returned here. For example, select(owner, 3) returns
		// eraseTool, and a later select(owner, 0) returns eraseTool again.
		switch (index) {
		case 0:
			defaultTool = ToolSelector.defaultTool;
			break;
		case 1:
			defaultTool = ToolSelector.selectTool;
			break;
		case 2:
			defaultTool = ToolSelector.fillTool;
			break;
		case 3:
			defaultTool = ToolSelector.eraseTool;
			break;
		case 4:
			defaultTool = ToolSelector.zoomTool;
			break;
		case 5:
			defaultTool = ToolSelector.handTool;
			break;
		case 6:
			defaultTool = ToolSelector.textTool;
			break;
		case 7:
			defaultTool = ToolSelector.lineTool;
			break;
		case 8:
			defaultTool = ToolSelector.shapeTool;
			break;
		case 9:
			defaultTool = ToolSelector.imageTool;
			break;
		default:
			defaultTool = ToolSelector.defaultTool;
			break;
		}
		// The chosen instance is reset before it is handed out.
		if (defaultTool != null) {
			defaultTool.reset();
		}
		return defaultTool;
	}

	public static void release() {
		defaultTool = null;
		selectTool = null;
		fillTool = null;
		eraseTool = null;
		zoomTool = null;
		handTool = null;
		textTool = null;
		lineTool = null;
		shapeTool = null;
		imageTool = null;
		noteTool = null;
		commentTool = null;
	}
}
