package app.sheet.range;

import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import app.render.ConditionalFormatColors;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.format.condition.NewRuleDialog;
import app.sheet.manager.dialog.RuleEditDialog;
import app.sheet.cond.dialog.RuleHandler;
import emo.ss.formatrule.FormatRuleDialog;
import emo.ss.formatrule.RangeSelection;
import app.shape.sync.RangeHelper;
import app.sheet.border2.ListSwapAction;

import java.awt.Color;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * 条件格式控制类。
 */
public class CondFormatController implements RuleHandler {

	/**
	 * Owner frame passed to every dialog this controller creates: NewRuleDialog, RuleEditDialog
	 * and FormatRuleDialog.
	 */
	private Frame frame; // 框体。用于显示各种界面时使用。
	/**
	 * Read only by applyFormatsToSelection, which uses it to reach the active document and sheet
	 * instead of taking a model argument.
	 */
	private AppContext2 application; // 后台应用程序。用于获取控制其它数据、方法时使用。

    /**
     * 构造方法。
     */
    public CondFormatController(AppContext2 _application, Frame _frame) {
        this.frame = _frame;
        this.application = _application;
    }

	/**
	 * Each id either opens a dialog and returns at once (ids 0–7 and 9–14), or builds one preset
	 * rule (16–27 data bars, 29–40 color scales, 42–61 icon sets). That rule is then applied to
	 * every selected range through applyRuleGroup as the only rule in its CellAttrs.
	 */
	public void handleMenuCommand(SheetModel2 model, int id) {
        /** 找条件格式左上角 **/
        Vector v = model.getSelectionList();
        // l and t start at Integer.MAX_VALUE so that the first range always lowers them. l ends as
        // the smallest start row and t as the smallest start column over the whole selection,
        // taken separately; ranges starting at (row 3, col 5) and (row 1, col 7) give l=1, t=5, a
        // corner that neither range has. With an empty selection list both stay MAX_VALUE.
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE;
        for (emo.doors.CellRange cr : (Vector<emo.doors.CellRange>) v) {
            if (cr.getStartRow() < l)
                l = cr.getStartRow();
            if (cr.getStartColumn() < t)
                t = cr.getStartColumn();
        }
        
        ConditionalRule rule = null;
        
        // Shared colors for the color-scale presets, each built from three hex components; the
        // data-bar cases below build their own colors inline.
        Color red = ColorUtil.getColor(0xf8, 0x69, 0x6b);
        Color yellow = ColorUtil.getColor(0xff, 0xeb, 0x84);
        Color green = ColorUtil.getColor(0x63, 0xbe, 0x7b);
        Color blue = ColorUtil.getColor(0x68, 0x94, 0xcb);
        
        switch (id) {
        
        case 0:
            // The dialog receives this controller as its handler, the top-left corner l,t, the
            // model and the active cell; its title is passed as an escaped string literal.
            NewRuleDialog nrDialog = new NewRuleDialog(frame, "\u65b0\u5efa\u683c\u5f0f\u89c4\u5219", this, l, t, model, model.getActiveColumn(), model.getActiveRow());
            nrDialog.show();    
            return;
            
        case 1:
            // Every RuleEditDialog case differs only in its second argument, the rule kind code,
            // and all open in MODE_QUICK. The code is not the menu id: case 1 passes 4, case 3
            // passes 0 and case 5 passes 22. Keep this mapping in step with the menu when adding
            // entries.
            RuleEditDialog reDialog = new RuleEditDialog(frame, 4, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;
            
        case 2:
            reDialog = new RuleEditDialog(frame, 5, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();        
            return;

        case 3:
            reDialog = new RuleEditDialog(frame, 0, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 4:
            reDialog = new RuleEditDialog(frame, 2, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 5:
            reDialog = new RuleEditDialog(frame, 22, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 6:
            reDialog = new RuleEditDialog(frame, 26, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 7:
            reDialog = new RuleEditDialog(frame, 36, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();
            return;  
            
        case 9:
            reDialog = new RuleEditDialog(frame, 8, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 10:
            reDialog = new RuleEditDialog(frame, 10, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 11:
            reDialog = new RuleEditDialog(frame, 9, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 12:
            reDialog = new RuleEditDialog(frame, 11, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 13:
            reDialog = new RuleEditDialog(frame, 12, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 14:
            reDialog = new RuleEditDialog(frame, 13, model, this, l, t, model.getActiveColumn(), model.getActiveRow());
            reDialog.setDisplayMode(RuleEditDialog.MODE_QUICK);
            reDialog.show();  
            return;

        case 16:
            // Cases 16–21 pass 1 and cases 22–27 pass 0 as the bar type, with the same six colors
            // in the same order, so the two groups differ only in that flag.
            rule = createDataBar(model, 1, ColorUtil.getColor(0x63, 0x8e, 0xc6));
            break;
        case 17:
            rule = createDataBar(model, 1, ColorUtil.getColor(0x63, 0xc3, 0x84));
            break;
        case 18:
            rule = createDataBar(model, 1, ColorUtil.getColor(0xff, 0x55, 0x5a));
            break;
        case 19:
            rule = createDataBar(model, 1, ColorUtil.getColor(0xff, 0xb6, 0x28));
            break;
        case 20:
            rule = createDataBar(model, 1, ColorUtil.getColor(0x00, 0x8a, 0xef));
            break;
        case 21:
            rule = createDataBar(model, 1, ColorUtil.getColor(0xd6, 0x00, 0x7b));
            break;

        case 22:
            rule = createDataBar(model, 0, ColorUtil.getColor(0x63, 0x8e, 0xc6));
            break;
        case 23:
            rule = createDataBar(model, 0, ColorUtil.getColor(0x63, 0xc3, 0x84));
            break;
        case 24:
            rule = createDataBar(model, 0, ColorUtil.getColor(0xff, 0x55, 0x5a));
            break;
        case 25:
            rule = createDataBar(model, 0, ColorUtil.getColor(0xff, 0xb6, 0x28));
            break;
        case 26:
            rule = createDataBar(model, 0, ColorUtil.getColor(0x00, 0x8a, 0xef));
            break;
        case 27:
            rule = createDataBar(model, 0, ColorUtil.getColor(0xd6, 0x00, 0x7b));
            break;

        case 29:
            // Cases 29–34 give a middle color and so build three-color scales; cases 35–40 pass
            // null as the middle, which makes createColorScale build a two-color scale.
            rule = createColorScale(model, red, yellow, green);
            break;
        case 30:
            rule = createColorScale(model, green, yellow, red);
            break;
        case 31:
            rule = createColorScale(model, red, Color.white, green);
            break;
        case 32:
            rule = createColorScale(model, green, Color.white, red);
            break;
        case 33:
            rule = createColorScale(model, red, Color.white, blue);
            break;
        case 34:
            rule = createColorScale(model, blue, Color.white, red);
            break;
        case 35:
            rule = createColorScale(model, red, null, Color.white);
            break;
        case 36:
            rule = createColorScale(model, Color.white, null, red);
            break;
        case 37:
            rule = createColorScale(model, Color.white, null, green);
            break;
        case 38:
            rule = createColorScale(model, green, null, Color.white);
            break;
        case 39:
            rule = createColorScale(model, yellow, null, green);
            break;
        case 40:
            rule = createColorScale(model, green, null, yellow);
            break;

        case 42:
            // Each icon-set case passes a row index into ConditionalFormatColors.MAP_ATTR_GALLERY;
            // the indexes are not in menu order, so case 44 uses 9 and case 56 uses 2.
            rule = createIconSet(model, 0); break;
        case 43:
            rule = createIconSet(model, 1); break;
        case 44:
            rule =  createIconSet(model, 9); break;
        case 45:
            rule = createIconSet(model, 11); break;
        case 46:
            rule = createIconSet(model, 10); break;

        case 47:
            rule = createIconSet(model, 16); break;
        case 48:
            rule = createIconSet(model, 15); break;
        case 49:
            rule = createIconSet(model, 3); break;
        case 50:
            rule = createIconSet(model, 4); break;
        case 51:
            rule = createIconSet(model, 5); break;
        case 52:
            rule = createIconSet(model, 14); break;
        case 53:
            rule = createIconSet(model, 12); break;

        case 54:
            rule = createIconSet(model, 6); break;
        case 55:
            rule = createIconSet(model, 7); break;
        case 56:
            rule = createIconSet(model, 2); break;
        case 57:
            rule = createIconSet(model, 8); break;
        case 58:
            rule = createIconSet(model, 13); break;
            
        case 59:
            rule = createIconSet(model, 18); break;
        case 60:
            rule = createIconSet(model, 17); break;
        case 61:
            rule = createIconSet(model, 19); break;
        default:
            break;
        }
        
        // Only the preset-rule cases reach this point because every dialog case returned. The
        // compound edit starts with a ListSwapAction over model.getRegions() with mode 1, the same
        // first step taken by buildRuleCommand, refreshRuleGroup and applyFormatsToSelection
        // before they change regions.
        CompoundEdit cpEdit = new CompoundEdit();
        Vector selects = model.getRegions();
        
        ListSwapAction listEdit = new ListSwapAction(model, selects, 1);
        cpEdit.addEdit(listEdit);
        
        ConditionalRule[] rules = new ConditionalRule[1];
        // Slot 4 of the model's operations holds the sheet's ConditionalFormat; when it is null a
        // fresh one is built for this model so that resolveValues can run.
        ConditionalFormat crule = (ConditionalFormat)model.getOperations(4);
        int activeCol = model.getActiveColumn();
        
        int activeRow = model.getActiveRow();
        if(crule == null){
            crule = new ConditionalFormat(model);
        }
        // resolveValues gets the active cell as both coordinate pairs, and its result, not the raw
        // preset, becomes the single rule. setTopRank is called on it before it is wrapped in
        // CellAttrs, filtered and merged by applyRuleGroup.
        rules[0] = crule.resolveValues(null, rule, model, activeCol, activeRow, activeCol, activeRow);
        crule.setTopRank(rules[0]);
        CellAttrs cellAtts = new CellAttrs(rules);
        
        applyRuleGroup(model, cellAtts, cpEdit);
    
    }

	/**
	 * Computes the same top-left corner as handleMenuCommand, then maps the code to the
	 * NewRuleDialog's starting rule type. 8723 gives 4, 8731 gives 5, 8747 gives 2, 8788 gives 3,
	 * and any other code gives 0.
	 */
	public void showRuleDialogForCode(SheetModel2 model, int type, int code) {
        Vector v = model.getSelectionList();
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE;
        for (emo.doors.CellRange cr : (Vector<emo.doors.CellRange>) v) {
            if (cr.getStartRow() < l)
                l = cr.getStartRow();
            if (cr.getStartColumn() < t)
                t = cr.getStartColumn();
        }
        
        int ruleType = 0;
        if(code == 8723){
            ruleType = 4;
        }else if(code == 8731){
            ruleType = 5;
        }else if(code == 8747){
            ruleType = 2;
        }else if(code == 8788){
            ruleType = 3;
        }
        // 显示新建规则窗口。
        NewRuleDialog nrDialog = new NewRuleDialog(frame, true, "\u65b0\u5efa\u683c\u5f0f\u89c4\u5219", this, l, t, model, model.getActiveColumn(), model.getActiveRow(), ruleType);
        nrDialog.show();  
    }

    /** 颜色色阶定义。 * */
    private ConditionalRule createColorScale(SheetModel2 model, Color a, Color b, Color c) {
        // RuleFactory kind 0 yields a ColorScaleFormat. The minimum and maximum points use point
        // kind 0 with a null value; the midpoint uses kind 3 with value 50. Color mode is 1 when a
        // middle color exists and 0 otherwise, so case 35 (red, null, white) gives mode 0 and runs
        // from red at the minimum to white at the maximum.
        ColorScaleFormat csf = (ColorScaleFormat) RuleFactory.createRule(model, 0);
        csf.setMinimumPoint(0, null, a);
        if (b != null) {
            csf.setMidpoint(3, 50, b);
            csf.setColorMode(1);
        } else
            csf.setColorMode(0);

        csf.setMaximumPoint(0, null, c);
        return csf;
    }

    /** 数据条定义。 * */
    private ConditionalRule createDataBar(SheetModel2 model, int type, Color color) {
        // RuleFactory kind 2 yields a DataBarFormat. The caller's color is passed twice to setBar
        // and the caller's type goes in the second slot. Minimum and maximum both use value kind 5
        // with a null value, and negative values get a red style with a black final color
        // argument.
        DataBarFormat dbf = (DataBarFormat) RuleFactory.createRule(model, 2);
        dbf.setBar(
        		1, 
        		type, 
        		color, 
        		1,
        		color,
        		0, 
        		null, true, null, true, 0, null);
        dbf.setMinValue(5, null);
        dbf.setMaxValue(5, null);
        dbf.setNegativeStyle(Color.red, false, Color.red, false, 0, Color.black);
        return dbf;
    }
    
    /** 图标集定义。 * */
    private ConditionalRule createIconSet(SheetModel2 model, int iconSet) {
        // RuleFactory kind 3 yields a DoorCondition set to the chosen icon set. Slot i receives
        // the gallery icons in reverse order (icons[as-1-i]) and the threshold
        // round(100/as*(as-i-1)); the last slot gets null. With as=3 this gives 67 (66.67+0.5), 33
        // and null; with as=4 it gives 75, 50, 25 and null. An empty gallery row leaves no slots
        // set.
        DoorCondition dc = (DoorCondition)RuleFactory.createRule(model, 3);
        dc.setIconSet(iconSet, 0, 1, 0);
        int[] icons = ConditionalFormatColors.MAP_ATTR_GALLERY[iconSet];
        int as = icons.length;
        for (int i = 0; i < as; i++)
            dc.setIconValue(i, icons[as - 1 - i], 1, 0, i == as - 1 ? null : Long.valueOf((int) (100f / as * (as - i - 1) + 0.5)));
        return dc;
    }

	/**
	 * The manager dialog gets this controller as its handler, so its changes come back through
	 * collectRules, refreshRuleGroup, applyRuleMap and the other RuleHandler methods.
	 */
	public void showRuleManager(SheetModel2 model) {
        // 显示规则管理窗口
		FormatRuleDialog dialog = new FormatRuleDialog(frame, "条件格式规则管理器", this, model);
		dialog.show();
    }

    /**
	 * enableAll 为真时获取表格的所有的规则，否则只获取与当前选区相交的规则。
	 * 每组包含范围和规则。
	 * 
	 * @param model
	 *            SheetModel
	 * @return
	 */
    @Override
    public Vector collectRules(SheetModel2 model, boolean enableAll) {
        // Returns an empty vector when the model has no regions. Otherwise every rule is cloned
        // before grouping, so editing a returned group does not touch the sheet until it is
        // applied.
        Vector v = model.getRegions();    
        Vector result = new Vector();
        if (v == null || ((result = new Vector()) == null) || v.size() == 0 )
            return result;
        
        int tosize = v.size();
        
        if (enableAll) {
        	
            // With enableAll each non-null rule of each region is grouped by equality through
            // findOrAddRuleGroup, so one rule that appears in several regions becomes one group
            // covering all their areas.
            for (int i = 0; i < tosize; i++) {  /** 复制规则 **/
                RectRegion rg = (RectRegion) v.elementAt(i);
                ConditionalRule[] rules = rg.getAttrs().getRules();
                int len = -1;
                if (rules == null || (len = rules.length) <= 0)
                    continue;
                for (int j = 0; j < len; j++) {
                    if (rules[j] == null)
                        continue;
                    ConditionalRule condi = (ConditionalRule) rules[j].clone();
                    findOrAddRuleGroup(result, rg.getAreas(), condi);
                }
            }
            
		} else {        /** 当前sheet 的mark选中 **/
            // Without enableAll only regions whose relationTo a selected range is positive are
            // read. mergeRuleGroup then widens each group with the areas of every region on the
            // sheet that holds an equal rule, including regions outside the selection.
            Vector all = model.getSelectionList();
            int allsize = all.size();
            // used[j] marks region j as already collected for an earlier selected range.
            boolean[] used = new boolean[tosize];   /** rule被用过标识 **/
            emo.doors.CellRange cr = null;
            for (int i = 0; i < allsize; i++) { 
                cr = (CellRange) all.elementAt(i);
                for (int j = 0; j < tosize; j++) {
                    RectRegion rg = (RectRegion) v.elementAt(j);
                    if (rg.relationTo(cr) <= 0)
                        continue;
                    if (used[j])
                        break;
                    
                    used[j] = true;
                    ConditionalRule[] rules = rg.getAttrs().getRules();
                    int len = -1;
                    if (rules == null || (len = rules.length) <= 0)
                        continue;
                    for (int k = 0; k < len; k++) {
                        if (rules[k] == null)
                            continue;
                        ConditionalRule condi =  (ConditionalRule) rules[k].clone();
                        RangeSelection rr= findOrAddRuleGroup(result, rg.getAreas(), condi);
                        mergeRuleGroup(v, rr);
                    }
                }
            }
        }
        return result;
    }
    /**
     * 获取与给定选区相交的规则，每个selection 重复的合并计算.
     * 
     * @param model
     * @param selRegions
     * @param enableAll
     *            是否复制规则
     */
	public Vector collectRulesFor(SheetModel2 model, Vector selRegions, boolean enableAll) {
        // Like the selection branch of collectRules, but over the caller's ranges and without
        // marking regions as used. A region that touches several ranges is read once per range,
        // and the repeats fold into the same group because its rules compare equal. With enableAll
        // false the groups hold the region's own rule objects rather than clones.
        Vector condis = model.getRegions();
        Vector result = new Vector();
        if (condis == null || ((result = new Vector()) == null) || condis.size() == 0)
            return result;
        
        int vsize = condis.size();
        int rsize = selRegions.size();
        emo.doors.CellRange cr = null;
        for (int i = 0; i < rsize; i++) {
            cr = (CellRange) selRegions.elementAt(i);
            for (int j = 0; j < vsize; j++) {
                RectRegion rg = (RectRegion) condis.elementAt(j);
                if (rg.relationTo(cr) <= 0)
                    continue;
                ConditionalRule[] rules = rg.getAttrs().getRules();
                int len = -1;
                if (rules == null || (len = rules.length) <= 0)
                    continue;
                for (int k = 0; k < len; k++) {
                    if (rules[k] == null)
                        continue;
                    ConditionalRule condi = enableAll ? 
                            (ConditionalRule) rules[k].clone() : rules[k];
                    RangeSelection rr = findOrAddRuleGroup(result, rg.getAreas(), condi);
                    mergeRuleGroup(condis, rr);
                }
            }
        }
        return result;
    }

    /**
     * Searches existing groups from last to first for one whose format equals condi and appends
     * all of newRanges to it. When there is no match, including an empty cgroup, it adds a new
     * RangeSelection with those ranges, the rule and mode 0. It returns the group used in either
     * case.
     */
    private RangeSelection findOrAddRuleGroup(Vector cgroup,
            emo.doors.CellRange[] newRanges, ConditionalRule condi) {
        int len = -1;
        RangeSelection rs = null;
        if ((len = cgroup.size()) == 0) {
            Vector temp = new Vector();
            for (int i = 0; i < newRanges.length; i++) {
                temp.add(newRanges[i]);
            }
            rs = new RangeSelection(temp, condi, 0);
            cgroup.addElement(rs);
            return rs;
        }
        boolean groupFound = false;
        /** 关键点就是找到已经存在 */
        for (int i = len - 1; i >= 0; i--) {
            rs = (RangeSelection) cgroup.get(i);

            if (rs.getFormat().equals(condi)) {
                for (int j = 0; j < newRanges.length; j++) {
                    rs.addRange(newRanges[j]);
                }
                groupFound = true;
                break;
            }
        }
        if (!groupFound) {
            Vector temp = new Vector();
            for (int i = 0; i < newRanges.length; i++) {
                temp.add(newRanges[i]);
            }
            rs = new RangeSelection(temp, condi, 0);
            cgroup.addElement(rs);
        }
        return rs;
    }

    /** 把当前组重复的规则合并规则到要编辑的组中 **/
    private static void mergeRuleGroup(Vector condis, RangeSelection cgroup) {
        // Scans every region and, for each rule equal to the group's format, adds all of that
        // region's areas to the group. A region holding two equal rules therefore contributes its
        // areas twice. Nothing happens when either argument is null.
        if (condis == null || cgroup == null)
            return;
        RectRegion itemRegion = null;
        int len = condis.size();
        for (int i = 0; i < len; i++) {
            itemRegion = (RectRegion) condis.get(i);
            ConditionalRule[] rules = itemRegion.getAttrs().getRules();
            for (int j = 0; j < rules.length; j++) {
                if (rules[j].equals(cgroup.getFormat())) {
                    emo.doors.CellRange[] ranges = itemRegion.getAreas();
                    for (emo.doors.CellRange r : ranges) {
                        cgroup.addRange(r);
                    }
                } 
            }
        }
        return;
    }

    /** 设置每个单元格条件格式规则 */
	public void applyRuleToCell(SheetModel2 model, CellAttrs atts, emo.doors.CellRange cr, CompoundEdit cpEdit) {
		
		/** 视图刷新 **/
		SpreadsheetView view = model.getSheet();
	
		/** 规则集合 **/
		ConditionalFormat crule = null;
		
		/** 获取规则 **/
		crule = (ConditionalFormat) model.getOperations(4);
		
		/** 如果属性为空，清除规则 **/
		if (atts == null) {
			/** 清除所有规则 **/
			if (crule != null) {
				// With null attributes the cell range is cleared: applyRangeChange gets a null
				// edit and the lookup notifier at the range's top-left cell is reset.
				crule.applyRangeChange(cr.getStartRow(), cr.getStartColumn(), cr.getRowCount(), cr.getColumnCount(), null);
			}
			/** 设置查找通知器为空 **/
			CellLookup.setNotifier(view, cr.getStartRow(), 
					cr.getStartColumn(), null);
		
		} else {    /** 属性不为空 **/
			
			/* 拷贝 */
			CellAttrs clone = (CellAttrs) atts.clone();
		
			/** 如果条件格式为空 则生成新的规则 **/
			if (crule == null) {
				crule = new ConditionalFormat(model);
			}
			
			// A clone of the attributes is merged over this single range, so the caller's
			// CellAttrs object does not end up inside the sheet's rules.
			crule.mergeRule(new emo.doors.CellRange[] { cr },
					clone, null);
		}
		

		// Caches are cleared after the merge or clear so the repaint below recomputes the formats
		// rather than reusing stale results.
		if (crule != null)
			crule.clearCaches();
		
		/** 单元格的缓存更新 **/
		RangeHelper.repaintRange(cr.getStartRow(), cr.getStartColumn(), cr.getRowCount(), cr.getColumnCount(), model);
		
		// The caller-supplied edit is ended before it is handed to applyToSheet; this method adds
		// no edits of its own to it.
		cpEdit.end();
		
		// Flag 0x2000000 is the same dirty mark used by every applying path in this class.
		model.markDirty(0x2000000);
		
		/** 刷新 **/
		view.getDocument().refreshView();
        
		/** 把编辑送到历史 **/
		SheetFormulaUtil.applyToSheet(cpEdit, view, "\u6761\u4ef6\u683c\u5f0f");
	}


    /**
     * 对当前选区应用规则属性.
     * 
     * @param model
     *            SheetModel
     * @param atts
     *            规则属性
     * @param cpEdit
     *            CompoundEdit
     */
	@Override
	public void applyRuleGroup(SheetModel2 model, CellAttrs atts, CompoundEdit cpEdit) {
		
	    // Removes rules that carry nothing before applying. A rule is kept when its type is 0, 1,
	    // 2, 3, 6 or 7, or its first value is a SheetStorage or has non-empty text, or its second
	    // value has non-empty text. Kept rules are packed to the front of the same array; for
	    // [type 0, type 4 with empty values, type 5 with value "10"] count ends at 2.
	    ConditionalRule[] cdArr = atts.getRules();
		
		/** 属性过滤 **/
		int count = 0, len = cdArr.length;
		ConditionalRule condi = null;
		Object obj1 = null, obj2 = null;
		int type = -1;
		/* 删去无效的 */
		for (int i = 0; i < len; i++) {

			obj1 = cdArr[i].getFirstValue();
			obj2 = cdArr[i].getSecondValue();
			
			type = cdArr[i].getType();
		
			/** 保留指定类型或值不为空的规则 **/
			if(type == 0 ||
			        type == 1 ||
			        type == 2 ||
			        type == 3 ||
			        type == 6 ||
			        type == 7 ||
			        obj1 instanceof SheetStorage  ||
			        (obj1 != null && obj1.toString().length() != 0) ||
			        obj1 instanceof SheetStorage ||
					(obj2 != null  && obj2.toString().length() != 0))
				cdArr[count++] = cdArr[i];
		}
	
		/** 去除后 **/
		if (count != len) {
			// A shorter array replaces the rules only when something was dropped, so atts keeps
			// its original array when every rule passes.
			ConditionalRule[] newArr = null;
			System.arraycopy(cdArr, 0, newArr= new ConditionalRule[count], 0, count);
			atts.setRules(newArr);
		}

		// When no rule survives, the attributes become null and the loop below clears the
		// selection instead of merging.
		if (count == 0)
			atts = null;
		
		SpreadsheetView ssview = model.getSheet();
		
		Document2 doc = ssview.getDocument();
		
		boolean isMerge = false; 
		
		/** edit选区 **/
		Vector edit = model.getSelectionList();
		
		int size = edit.size();
		// The selection list must hold at least one range, because element 0 seeds the union. The
		// union of all ranges bounds the single repaint done after the changes.
		CellRange editRegion = (CellRange) edit.elementAt(0);
		
		for (int i = 1; i < size; i++) {
		    editRegion = editRegion.union((CellRange) edit.elementAt(i)); // 最大的选区
		}
		
		CellRange cr = null;
		int x, y;
		int c, r;
		// This loop does work only when atts is null; it then clears each selected range and
		// resets that range's lookup notifier.
		for (int i = 0; i < size; i++) {
			
		    cr = (CellRange) edit.elementAt(i);
			
		    // 起始位置及范围大小
			x = cr.getStartRow();
			y = cr.getStartColumn();
			c = cr.getRowCount();
			r = cr.getColumnCount();
			
			/** 如果属性为空，清除规则 **/
			if (atts == null) {
				/** 清除所有规则 **/
				ConditionalFormat crule = (ConditionalFormat) model.getOperations(4);
				if (crule != null) {
					crule.applyRangeChange(x, y, c, r, null);
				}
				/** 设置查找通知器为空 **/
				CellLookup.setNotifier(ssview, cr.getStartRow(), 
						cr.getStartColumn(), null);
				/** 有条件格式 **/
				isMerge = true;
			}
		
		}

		CellRange[] editRegions = new CellRange[size];
		edit.toArray(editRegions);
		// Non-null attributes are cloned once and merged over all selected ranges in one mergeRule
		// call, rather than range by range as applyRuleToCell does.
		if (atts != null) {
			CellAttrs clone = (CellAttrs) atts.clone();
			ConditionalFormat crule = (ConditionalFormat) model.getOperations(4);
			if (crule == null) {
				crule = new ConditionalFormat(model);
			}
			crule.mergeRule(editRegions, clone, null);
			isMerge = true;
		}
		
		// The ConditionalFormat is fetched again at this point so that caches are cleared on
		// whatever the model holds after the clear or merge steps above.
		ConditionalFormat crule = (ConditionalFormat) model.getOperations(4);
		if (crule != null)
			crule.clearCaches();
		// 单元格的缓存更新
		RangeHelper.repaintRange(editRegion.getStartRow(), editRegion
				.getStartColumn(), editRegion.getRowCount(), editRegion.getColumnCount(), model);
		
		// The edit is ended here; the only edits it holds are those the caller added, such as the
		// ListSwapAction added by handleMenuCommand.
		cpEdit.end();
		model.markDirty(0x2000000);
		
		// isMerge is set by the clear loop and by the merge branch, so the view refresh follows
		// any actual change.
		if (isMerge) {
			/** 刷新 **/
			doc.refreshView();
		}
		
		/** 把编辑送到历史 **/
		SheetFormulaUtil.applyToSheet(cpEdit, ssview, "\u6761\u4ef6\u683c\u5f0f");
	}

    /** 按工作表应用规则组. */
    @Override
    public void applyRuleMap(SheetModel2 model, HashMap cgroups) {
        // Each key is a sheet model and each value is that sheet's Vector of RangeSelection
        // groups. A null or empty map returns without recording anything.
        if (cgroups == null || cgroups.isEmpty())
            return;
       
        // 刷新区
        SpreadsheetView ssview = model.getSheet();
        // Refresh, dirty mark and history all use the model argument's view, even though the keys
        // may be other sheets.
        Document2 doc = ssview.getDocument();
        
        // All sheets' actions go into one compound edit, so changes across several sheets form a
        // single history entry.
        CompoundEdit cpEdit = new CompoundEdit();

        Set set = cgroups.keySet();
       
        SheetModel2 umodel = null;
        ActionList action = null;
        
        for (Iterator it = set.iterator(); it.hasNext();) {
            
            umodel = (SheetModel2) it.next();
            
            /** 构造action **/
            action = buildRuleCommand(umodel, (Vector) cgroups.get(umodel));
            
            if (action != null) {
                // A null action means that sheet's group list was empty or null, and it
                // contributes nothing.
                cpEdit.addEdit(action);
            }
        }
      
        cpEdit.end();
      
        model.markDirty(0x2000000);
        
        doc.refreshView();
       
        SheetFormulaUtil.applyToSheet(cpEdit, ssview, "\u6761\u4ef6\u683c\u5f0f");
    }

    /**
     * Runs in two passes over the groups: first it deletes rules for groups in mode -1, then it
     * adds rules for mode 1 and rebinds rules for mode 0. It returns the ListSwapAction created
     * before any change, or null for an empty group list.
     */
    public ActionList buildRuleCommand(SheetModel2 model, Vector cgroup) {
        // 每个sheet 所有的mark数组范围
        if (cgroup == null || cgroup.size() == 0)
            return null;
        
        // The model must be a SheetContent; any other SheetModel2 fails this cast.
        SheetContent smodel = (SheetContent) model;
        
        /** 条件格式数组 **/
        Vector condi = smodel.getRegions();
       
        /** 要保留的rule **/
        ListSwapAction action = new ListSwapAction(smodel, condi, 1);

        RangeSelection rs = null;
        int len = cgroup.size();
        
        /** 删去底层数据 **/
        for (int i = 0; i < len; i++) {
            rs = (RangeSelection) cgroup.get(i);
            Vector edits = null;
            ConditionalFormat rule = (ConditionalFormat)smodel.getOperations(4);
            if(rule != null){ /** 条件格式 **/
                // Regions are matched by the rule's index. A group whose index matches nothing, or
                // a sheet without a ConditionalFormat, is skipped by the deletion pass.
                edits = rule.findRulesById(rs.getFormat().getIndex());
            }
            if(edits == null){
                continue;
            }
            /** 如果这个规则属性删除 **/
            if(rs.getMode() == -1){ 
                RectRegion itemRegion = null;
                int vsize = edits.size();
                for (int j = 0; j < vsize; j++) {
                    itemRegion = (RectRegion) edits.get(j);
                    /** 条件格式规则属性 **/
                    ConditionalRule[] conditions = itemRegion.getAttrs().getRules();
                    /** 保留索引不同的规则 **/
                    Vector vec = new Vector();
                    for (ConditionalRule dcondi : conditions) {
                        if(dcondi.getIndex() != rs.getFormat().getIndex()){
                            vec.add(dcondi);
                        }
                    }
                    /** 若果没有了删除这个维度的 **/
                    if(vec.size() == 0){
                        condi.remove(itemRegion);       /** 去掉条件格式数组 **/
                        itemRegion.detach(smodel);      /** 去掉对范围的视图 **/
                    }else{      /** 若果有了重新修改这个维度的 **/
                        ConditionalRule[] coArray = new ConditionalRule[vec.size()];
                        vec.toArray(coArray);
                        itemRegion.setAttrs(new CellAttrs(coArray));
                    }
                }
            }
        }
        
        // editRegion grows across every range of every group and bounds the single repaint at the
        // end; it stays null only when no group has any range.
        CellRange editRegion = null;
        
        /** 遍历组 **/
        for (int i = 0; i < len; i++) {
            rs = (RangeSelection) cgroup.get(i);
            Vector selects = rs.getRanges();    /** 相应的组 -范围 **/
            int mode = rs.getMode();
            CellRange selectsRegion = null;
           
            if (mode == 1 || mode == 0) {
                /** 得到最大范围 **/
                selectsRegion = null;
                for (CellRange range : (Vector<CellRange>) selects) {
                    if (selectsRegion == null) {
                        selectsRegion = range;
                    } else {
                        selectsRegion = selectsRegion.union(range);
                    }
                }
            }

            for (CellRange range : (Vector<CellRange>) selects) {
                int x = range.getStartRow();
                int y = range.getStartColumn();
                
                if(editRegion == null){
                    editRegion = range;
                }else{
                    editRegion = editRegion.extend(x, y, range.getEndRow(), range.getEndColumn());  /** 最大范围 **/
                }
            }

            // Mode 1 adds the rule as new: a clone of the group's format is merged over the
            // group's ranges, so later edits to the group do not change the stored rule.
            if (mode == 1){/** 指定新增这个范围 **/
                CellRange[] ranges = new CellRange[selects.size()];
                selects.toArray(ranges);
                CellAttrs as = new CellAttrs(new ConditionalRule[] { (ConditionalRule) rs.getFormat().clone() });
                /** 获取已有的条件格式 **/
                ConditionalFormat rule = (ConditionalFormat)smodel.getOperations(4);
                if (rule == null) {
                    rule = new ConditionalFormat(smodel);
                }
                
                rule.mergeRule(ranges, as, null);
            }
            
            /** 刷新选择的范围的，条件格式属性 **/
            if(mode == 0){
                ConditionalFormat rule = (ConditionalFormat)smodel.getOperations(4);
                if(rule == null){
                    rule = new ConditionalFormat(smodel);
                }
                
                RectRegion itemRegion = null;
                int vsize = rule.rules.size();
                for (int j = 0; j < vsize; j++) {
                    itemRegion = (RectRegion) rule.rules.elementAt(j);
                    /** 更新范围数组 **/
                    int oid =  rs.getFormat().id;
                    /** 条件格式规则属性 **/
                    ConditionalRule[] conditions = itemRegion.getAttrs().getRules();
                    if(conditions == null || conditions.length == 0){
                        continue;
                    }
                    /** 逐条查找相同的规则 **/
                    for (int k = 0; k < conditions.length; k++) {
                        /** id 相同的规则 **/
                        if(conditions[k].id == oid){
                            conditions[k] = rs.getFormat(); /** 设置指针为最新的格式 **/
                            /** 设置它的范围为最新的选择 **/
                            CellRange[] ranges = new CellRange[selects.size()];
                            selects.toArray(ranges);
                            itemRegion.setRects(ranges);
                        }
                    }
                }
            }
        }
        
        // Caches are cleared once, after both passes, before the repaint of the combined edit
        // region.
        ConditionalFormat rule = (ConditionalFormat)smodel.getOperations(4);
        if (rule != null) {
            rule.clearCaches();
        }
        
        /** 通知器 **/
        RangeHelper.repaintRange(editRegion.getStartRow(), 
                editRegion.getStartColumn(), editRegion.getRowCount(), editRegion.getColumnCount(), smodel);
        
        return action;
    }

    /** 设置满足的相关区域属性，或者更新. */
    public void refreshRuleGroup(SheetModel2 model, RangeSelection rs, boolean edit) {
        // For each range in the group, findRulesAt returns every region holding a rule equal to
        // the group's format, and applyRuleAt reapplies that rule to the region at the range's
        // position and size.
        ConditionalFormat crule = (ConditionalFormat) model.getOperations(4);
        SpreadsheetView view = model.getSheet();
        Document2 doc = view.getDocument();
        Vector mselects = rs.getRanges();
        // A ListSwapAction snapshot is taken only when edit is true, and only then is it sent to
        // history. With edit false the sheet still changes and repaints but no history entry is
        // made.
        ActionList cmd = edit ? new ListSwapAction(model, model.getRegions(),
                1) : null;
        int x, y, s, e;
        emo.doors.CellRange selects = null;
        CellRange includeRegion = new CellRange();
        /** 所有的选择，mark * */
        for (Iterator it = mselects.iterator(); it.hasNext();) {
            selects = (emo.doors.CellRange) it.next();
            ConditionalRule condi = rs.getFormat();
            x = selects.getStartRow();
            y = selects.getStartColumn();
            s = selects.getRowCount();
            e = selects.getColumnCount();
            Vector v = findRulesAt(model, condi, x, y, s, e);
            RectRegion itemRegion = null;
            for (int i = 0; i < v.size(); i++) {
                itemRegion = (RectRegion) v.elementAt(i);   /** 每个底层的数据 **/
                CellRange[] frad = itemRegion.getAreas();
                for (CellRange fr : frad) {
                    includeRegion.union(fr);
                }
                /** 渲染地选择范围的规则 **/
                crule.applyRuleAt(itemRegion, condi, x, y, s, e);
            }
        }
        
        RangeHelper.repaintRange(includeRegion.getStartRow(), includeRegion.getStartColumn(), includeRegion.getRowCount(), includeRegion.getColumnCount(), model);
        model.markDirty(0x2000000);
        doc.refreshView();

        if (edit) {
            SheetFormulaUtil.applyToSheet(cmd, view, "\u6761\u4ef6\u683c\u5f0f");
        }
    }

    /** 清除条件格式：全部或当前选区中的. * */
    public void applyFormatsToSelection(boolean enableAll) {
        /** 获取当前的 **/
        Document2 doc = application.getWorkspace().getActiveDocument();
        // Works on the active sheet of the active document reached through the application, not on
        // a model passed in.
        SpreadsheetView view = doc.getActiveSheet();
        SheetModel2 model = view.getActiveSheet();
       
        CompoundEdit cpEdit = new CompoundEdit();
        
        CellRange cr = null;
        // Clearing everything needs a non-null region list. The list is snapshotted into the edit
        // first, then removeAllRules runs with a null argument.
        if (enableAll) {
            if (model.getRegions() != null) {
                /** 要保留的rule **/
                ListSwapAction action = new ListSwapAction(model,
                        model.getRegions(), 1);
                cpEdit.addEdit(action);
                ConditionalFormat crule = (ConditionalFormat) model
                        .getOperations(4);
                if (crule != null) {
                    crule.removeAllRules(null);
                }
            }
        } else {
            /** 保存所有的选区 **/
            Vector v = model.getSelectionList();
            // The selection is cleared only when at least one selected range relates to a region;
            // otherwise nothing changes, but an empty edit still goes to history below.
            if (hasRulesIn(model, v)) {

                int x, y, s, e;

                CellRange includeRegion = new CellRange();
                for (int i = 0, len = v.size(); i < len; i++) {
                    cr = (emo.doors.CellRange) v.elementAt(i);
                    x = cr.getStartRow();
                    y = cr.getStartColumn();
                    s = cr.getRowCount();
                    e = cr.getColumnCount();
                    
                    includeRegion.extend(x, y, cr.getEndRow(), cr.getEndColumn());
                    ConditionalFormat crule = (ConditionalFormat) model
                            .getOperations(4);

                    /** 去除所有的把一个选择从底层中 **/
                    if (crule != null) {
                        // Here the compound edit is passed to applyRangeChange, whereas
                        // applyRuleToCell and applyRuleGroup pass null.
                        crule.applyRangeChange(x, y, s, e, cpEdit);
                    }
                    /** 设置查找通知器为空 **/
                    CellLookup.setNotifier(view, cr.getStartRow(), cr.getStartColumn(), null);

                }
                RangeHelper.repaintRange(includeRegion.getStartRow(), includeRegion.getStartColumn(), includeRegion.getRowCount(), includeRegion.getColumnCount(), 
                        model);
            }
        }
        
        cpEdit.end();
        model.markDirty(0x2000000);
        
        doc.refreshView();
        /** 添加历史 * */
        SheetFormulaUtil.applyToSheet(cpEdit, view, "\u6761\u4ef6\u683c\u5f0f");
    }

    /**
     * Returns null for a null format and an empty vector when there are no regions. Otherwise it
     * returns each region whose rules include one equal to format; the break adds each region once
     * even when it holds several equal rules.
     */
    private Vector findRulesAt(SheetModel2 model, ConditionalRule format, int x, int y, int w, int h) {
        if (format == null)
            return null;
        
        Vector resultV = new Vector();
        Vector v = model.getRegions();
        
        int len = -1;
        if (v == null || (len = v.size()) == 0)
            return resultV;
        
        for(int i = 0; i < len; i++){
            RectRegion regin = (RectRegion)v.elementAt(i);  
            if (regin.intersectCountAt(x, y, x + w - 1, y + h - 1) <= 0){
            }
            ConditionalRule[] array = regin.getAttrs().getRules();
            for (ConditionalRule item : array) {
                if (item.equals(format)) {
                    resultV.add(regin);
                    break;
                }
            }
        }
        return resultV;
     }

    /** 是否有规则. * */
    private boolean hasRulesIn(SheetModel2 model, Vector regions) {
        // Returns true as soon as any selected range has a positive relationTo with any region,
        // and false when the model has no regions or no range relates to one.
        CellRange cr = null;
        int s = regions.size();
        Vector v = model.getRegions();
        int len = -1;
        if (v == null || (len = v.size()) == 0)
            return false;
        
        for (int i = 0; i < s; i++) {
            cr = (CellRange) regions.elementAt(i);
            for (int j = 0; j < len; j++) {
                if (((RectRegion) v.elementAt(j)).relationTo(cr) > 0)
                    return true;
            }
        }
        return false;
    }
}
