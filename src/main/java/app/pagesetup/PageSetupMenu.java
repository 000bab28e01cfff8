/*
 * Builds a popup menu of margin presets (last custom, normal, narrow, moderate, wide, mirrored)
 * followed by a page setup item, and applies the chosen preset to the active editor. buildMenu
 * loads the stored custom margins, then addPresetItems creates one PageSetupIcon per preset, each
 * showing margins that getMarginValues converts into the current measure unit. A click runs
 * actionPerformed, which loads the current page settings through a PageSetupPanel, overwrites the
 * margins in centimetres with applyMargins, and passes the settings to the editor's action
 * handler. Call buildMenu before any click so customMargins holds the stored values.
 */
package app.pagesetup;

import game.commonkit.Binder;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import emo.ebeans.EAction;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuGroup;
import emo.ebeans.data.PopupList;
import emo.system.AppContext2;

import doc.edit.ShapeEditor;
import app.common.constants.CellStyle;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.about.TypedValueStore;
import app.editor.input.PageSetupPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;

public class PageSetupMenu implements ActionListener ,CellStyle{

	/**
	 * Sizes are scaled with UIConstants.DPIAdjust. addPresetItems uses WIDE_WIDTH when the measure
	 * unit is 4 and NARROW_WIDTH for every other unit, with ITEM_HEIGHT in both cases.
	 */
	public static final int WIDE_WIDTH = UIConstants.DPIAdjust(350);
	public static final int NARROW_WIDTH = UIConstants.DPIAdjust(280);
	public static final int ITEM_HEIGHT = UIConstants.DPIAdjust(80);
	public static final int ROW_SPACING = UIConstants.DPIAdjust(30);
	
	/**
	 * Holds top, bottom, left and right in stored units, read back with
	 * DlgUtility.toCentimeters(value, 1). buildMenu replaces this array, and it may become null,
	 * in which case the normal preset values are used instead.
	 */
	private int[] customMargins = new int[4];
    private AppContext2 context;
    private EMenu menu;
	private int[] menuCodes;
    
    public PageSetupMenu(AppContext2 context,EMenu menu) {
    	this.context = context;
    	this.menu = menu;
    	// Holds one code per preset, in the same order as the preset names in buildMenu, and each
    	// code is passed as the icon type of its PageSetupIcon.
    	menuCodes = new int[]{ 6634, 5031, 5033, 5539,5032,5540};
    }
    
	public void buildMenu() {
		int lastConfigValue = context.getActionManager().getValue(777);
		// The icon at this preset position is the one marked as selected.
		int preset = lastConfigValue;
		String[] presets = new String[]{"上次的自定义设置","普通",
				"窄","适中","宽","镜像"};
		customMargins = context.getOptions().getCustomMargins();
		addPresetItems(0, presets, null, preset, menuCodes);
	}
	
	private void addPresetItems(int nPreset,String[] presets,  String menuTitle, int preset, int[] icontype) {
		TextEditor editor = EditorHelper.getActiveEditor(context);
		boolean enable = editor != null && context.getActionManager().isEnabled3(777);
		// Slots 0 and 1 are reserved for data.modify below, so preset k sits in slot k+2; with six
		// presets, length is 8 and "窄" (index 2) lands in slot 4.
		int next = 2;
		int length = next+presets.length;
		MenuGroup group = null;
		Object[] elements = new Object[length];
		elements[1] = 0;
		boolean selected = false;
		for (int i=2; i<length; ++i){
			// selected is cleared after each icon, so at most one preset is marked, and none is
			// marked if preset is outside 0 to 5.
			if (preset == i-2) selected = true;
			if(icontype!=null) elements[i] = new Object[] { new PageSetupIcon(context,presets[i - next],i-next, nPreset, icontype[i - next], selected,getMarginValues(i-next)), "" }; 
			selected = false;
		}
		EAction action = new EAction();
		action.setEnabled(enable);
		action.setSelectedIndex(-1);
		PageSetupMenuData data = PageSetupMenuData.create(-1, -1, 0x8000, null, 0, 0, elements);
		data.modify(0, 30, (char) 1);
		data.modify(1, action, (char) 0);
		if(icontype!=null) {
			if(context.getOptions().getMeasureUnit()==4) {
	    		data.setSize(new Dimension(WIDE_WIDTH,ITEM_HEIGHT));
	    	} else {
	    		data.setSize(new Dimension(NARROW_WIDTH,ITEM_HEIGHT));
	    	}
		}
		group = new MenuGroup(menuTitle, data,this);
		PopupList list = null;
		if (list == null) {
			list = new PopupList(data, 0);
		}
		list.add(group);
		menu.add(list);
		menu.addSeparator();
		// The page setup entry follows a separator, shares the presets' enabled state, and fires
		// action 9.
		EMenuItem pageSetup = EMenuItem.create(context.actionManager.getText(8280,0), null, null, 65, 0, 0);
		pageSetup.setEnabled(enable);
		pageSetup.addActionListener(context.actionManager.getAction(9));
		menu.add(pageSetup);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Icon icon = ((EMenuItem)e.getSource()).getIcon();
		EMenuItem eMenuItem = null;
		PageSetupIcon pageIcon = (PageSetupIcon) icon;
		Object source = null;
		int value = -1;
		int mode = pageIcon.getMode();
		int index = pageIcon.getIndex();
		// A chart that is ready is committed before the page layout changes.
		ShapeEditor chart = ChartUtils.getSelectedChart(context);
		if (chart != null && chart.isReady()) {
			chart.commitState();
		}
		TextEditor eitor = EditorHelper.getActiveEditor(context);
		switch (index) {
			case 0:
				Vector settingsList = new Vector();
				PageSetupPanel pageSetupPanel = new PageSetupPanel(eitor, null);
				// Loading the current settings first keeps every field that the chosen preset does
				// not set.
				pageSetupPanel.reloadSettings();
				TypedValueStore settings = pageSetupPanel.getSettings();
				if(mode == 0){
					// Mode 0 uses the stored custom margins; if there are none, it falls back to
					// the normal preset values.
					if(customMargins==null){
						//设置默认值
						applyMargins(settings, 2.54, 2.54, 3.18, 3.18);
					}else{
						applyMargins(settings, DlgUtility.toCentimeters(customMargins[0], 1), DlgUtility.toCentimeters(customMargins[1], 1), DlgUtility.toCentimeters(customMargins[2], 1), DlgUtility.toCentimeters(customMargins[3], 1));
					}
				}
				if(mode==1){
					applyMargins(settings, 2.54, 2.54, 3.18, 3.18);
					// Normal and mirrored share the same margins and differ only in setting 269.
					// Normal forces it to 0 and mirrored to 1, and flag 3 is set only when the
					// value actually changes.
					if(settings.getInt(269)==1){
						settings.setBoolean(3, true);
						settings.setInt(269, 0);
					}
				}else if(mode==2){
					applyMargins(settings, 1.27, 1.27, 1.27, 1.27);
				}else if(mode==3){
					applyMargins(settings, 2.54, 2.54, 1.91, 1.91);
				}else if(mode==4){
					applyMargins(settings, 2.54, 2.54, 5.08, 5.08);
				}else if(mode==5){
					applyMargins(settings, 2.54, 2.54, 3.18, 3.18);
					if(settings.getInt(269)==0){
						settings.setBoolean(3, true);
						settings.setInt(269, 1);
					}
				}
				// The paper setting is passed through toPaperId before the settings are applied.
				settings.setInt(257, pageSetupPanel.toPaperId(settings.getInt(257)));
				settingsList.add(settings);
				eitor.getActionHandler().applySettings(eitor, settingsList);
			break;
		}
		
	}
	
	/**
	 * 设置页面边界
	 */
	public void applyMargins(TypedValueStore settings, double top,double bottom,double left,double right){
		// The inputs are centimetres in top, bottom, left, right order. Each is converted with
		// fromCentimeters and stored at keys 514 to 517 in the same order, with flag 2 set
		// alongside them.
		double Top =DlgUtility.fromCentimeters((float)top);
		double Bottom =DlgUtility.fromCentimeters((float)bottom);
		double Left =DlgUtility.fromCentimeters((float)left);
		double Right =DlgUtility.fromCentimeters((float)right);
		//设置页面边界
		settings.setBoolean(2, true);
		settings.setDouble(514, Top);
		settings.setDouble(515, Bottom);
		settings.setDouble(516, Left);
		settings.setDouble(517, Right);
	}
	
	/**
	 * 根据索引获取页边距值(上\下\左\右)
	 */
	public float[] getMarginValues(int index){
		//上次使用设置
		if(index==0){
			// Index 1 (normal), index 5 (mirrored) and any unknown index all return 2.54, 2.54,
			// 3.18, 3.18.
			if(customMargins!=null){
				return toRoundedMargins(DlgUtility.toCentimeters(customMargins[0], 1), 
						DlgUtility.toCentimeters(customMargins[1], 1), 
						DlgUtility.toCentimeters(customMargins[2], 1), 
						DlgUtility.toCentimeters(customMargins[3], 1));
			}else{
				//默认值
				return toRoundedMargins(2.54f, 2.54f, 3.18f, 3.18f);
			}
		}
		//窄
		if(index==2){
			return toRoundedMargins(1.27f, 1.27f, 1.27f, 1.27f);
		}
		//适中
		if(index==3){
			return toRoundedMargins(2.54f, 2.54f, 1.91f, 1.91f);
		}
		//宽
		if(index==4){
			return toRoundedMargins(2.54f, 2.54f, 5.08f, 5.08f);
		}
		//镜像
		if(index==5){
			return toRoundedMargins(2.54f, 2.54f, 3.18f, 3.18f);
		}
		//默认值
		return toRoundedMargins(2.54f, 2.54f, 3.18f, 3.18f);
	}

	private float[] toRoundedMargins(float top, float bottom, float left, float right) {
		// Values are rounded to whole numbers when the measure unit is 3 and to two decimals for
		// every other unit. The result is returned in top, bottom, left, right order.
		int places = context.getOptions().getMeasureUnit() == 3 ? 0 : 2;
		float t = (float) Binder.round(DlgUtility.cmToUnit(context, top), places);
		float b = (float) Binder.round(DlgUtility.cmToUnit(context, bottom), places);
		float l = (float) Binder.round(DlgUtility.cmToUnit(context, left), places);
		float r = (float) Binder.round(DlgUtility.cmToUnit(context, right), places);
		return new float[]{t, b, l, r};
	}
}
