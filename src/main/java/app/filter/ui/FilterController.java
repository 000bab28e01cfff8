/*
 * Drives the filter dropdown of a pivot sheet view: it picks which FilterColumn of the view's
 * filter model is acted on, applies the chosen command to it, and fills a SelectionView with that
 * column's state. execute refuses locked sheets and hands the third command id to handleAction,
 * which dispatches on that number to sorting, clearing, rule editors, item selection or rule
 * removal, then copies bindings and options from the sheet definition into the filter model and
 * refreshes the target. prepareState and createState set the current column from the candidate
 * list before fillDialog reads it, so current must be set before any of the state getters run.
 */
package app.filter.ui;

import app.filter.rule.DateRanges;
import app.sheet.menu.filter.CellStyle;
import app.filter.menu.FilterDialog;
import app.sheet.menu.filter.LineChain;
import app.pivot.FormulaEvaluator;
import app.pivot.SheetInteractions;
import app.sheet.filter2.Binding;
import app.sheet.filter2.FilterColumn;
import app.sheet.filter2.ItemFlags;
import app.sheet.filter2.Ref;
import app.sheet.pivot.rule.PivotSheetView;
import app.pivot.style2.SelectionView;
import app.range.model.Layout;
import app.sheet.view.SheetView;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Container;
import java.util.Vector;

public class FilterController implements FilterPanel
{

	/**
	 * The column is looked up in the view's filter model by findIndex, so current is the model's
	 * own column and not attr itself; sheet must be a FormulaEvaluator or the cast fails.
	 */
	public FilterController(SheetView host, SheetHost sheet, FilterColumn attr, boolean fromSelection)
	{
		this.host = host;
		this.sheet = sheet;
		this.style = ((FormulaEvaluator)sheet).getPivotSettings().getView();
		this.current = style.getFilterModel().getColumn(attr.findIndex());
		this.fromSelection = fromSelection;
	}
	
	/**
	 * The Ref's level is used as the column index, and fromSelection is always true here.
	 */
	public FilterController(SheetView host, SheetHost sheet, Ref colInfo)
	{
		this.host = host;
		this.sheet = sheet;
		this.style = ((FormulaEvaluator)sheet).getPivotSettings().getView();
		this.current = style.getFilterModel().getColumn(colInfo.getLevel());
		this.fromSelection = true;
	}
	
	/**
	 * Same lookup as the first constructor, but fromSelection stays false.
	 */
	public FilterController(SheetView host, SheetHost sheet, FilterColumn col)
	{
		this.host = host;
		this.sheet = sheet;
		this.style = ((FormulaEvaluator)sheet).getPivotSettings().getView();
		this.current = style.getFilterModel().getColumn(col.findIndex());
	}
	
	/**
	 * Only this constructor fills candidates, which prepareState and createState choose from;
	 * current stays null until one of them runs.
	 */
	public FilterController(SheetView host, FormulaEvaluator sheet, Vector columns)
	{
		this.host = host;
		this.sheet = sheet;
		this.candidates = new Vector();
		this.style = sheet.getPivotSettings().getView();
		for(FilterColumn col : (Vector<FilterColumn>)columns){
			
			// Columns whose findIndex is -2 are left out of the candidates.
			if(col.findIndex()==-2)
				continue;
			
			this.candidates.add(style.getFilterModel().getColumn(col.findIndex()));
		}
	}
	
	
	
	/**
	 * Types 0 and 1 sort, 2 opens a LineChain and returns, 3 clears the selection, 4 to 8 open a
	 * rule editor and return, 9 and 10 change the item selection, and 11 and 12 remove rules.
	 * Types that do not return fall through to the sync with the sheet definition at the end. The
	 * style parameter hides the field, so the field is reached as this.style.
	 */
	protected void handleAction(AppContext2 ctx, Container parent,
			int type, int style, Object detail, boolean forceRuleDialog)
	{
		// A SheetView parent wins over the active view; the editors opened later need host for
		// their frame.
		host = parent instanceof SheetView ? (SheetView)parent : null;
		if (host == null)
			host = (SheetView)ctx.getActiveView() ;		
		if(type <= 2)
		{
			if(type == 2)
			{
				new LineChain(ctx, current, sheet).show();
				return;
			}
			else
			{
				// Type 0 stores direction 1 and type 1 stores direction 2; top-N and sort info are
				// reset so only the plain sort applies.
				current.setSortDirection(type + 1);
				current.setTopN(0);
				current.setSortInfo(null);				
			}
		}
		else if(type == 3)
		{
			current.clearSelection();
			if (current.isHiddenLink())
				current.linkRelated(current, null, true);//取消过滤项后取消下钻效果
		}
		else if(type <= 8)
		{
			// Before a rule is edited on a linked column, every page field on the same column
			// index gets index -1 and loses its match flag.
			if(current.isHiddenLink()){
				int col = current.getColumnIndex();
				Vector other = current.getOwner().getPageFields();
				for(int x=0;x<other.size();x++)
				{
					if(((Ref)other.get(x)).getAttr().getColumnIndex() == col)
					{
						((Ref)other.get(x)).setIndex(-1);	
						((Ref)other.get(x)).getAttr().setHasMatch(false);
					}
				}
			}
			openEditor(type, style);
			return;
		}
		else if(type <= 10)
		{
			Vector other;
			other = current.getOwner().getFilterColumns();			
			// On a linked column, every filter column with the same column index is cleared,
			// current included, before the new selection is applied.
			if (current.isHiddenLink()){
				int col = current.getColumnIndex();
				for(int x=0;x<other.size();x++){
					if(((FilterColumn)other.get(x)).getColumnIndex() == col)
						((FilterColumn)other.get(x)).clearSelection();		
				}
			}			
			applyItemSelection(type, detail, style);
		}
		else if(type <= 12)
		{
			// Type 12 removes the rules in slots 6 and 4, which getTypeCodeAlt reads, and type 11
			// removes slots 5, 7 and 8, which getTypeCode reads.
			if(type == 12)
			{
				FilterRule highest = current.getRule(6);
				if(highest != null)
				current.removeRule(highest);
				
				FilterRule high = current.getRule(4);
				if(high != null)
				current.removeRule(high);
			}

			if(type == 11)
			{
				FilterRule unc = current.getRule(5);
				if(unc != null)
				current.removeRule(unc);
				
				FilterRule lower = current.getRule(7);
				if(lower != null)
				current.removeRule(lower);
				
				FilterRule lowest = current.getRule(8);
				if(lowest != null)
				{
					current.removeRule(lowest);
					// The link is refreshed only when a rule existed in slot 8.
					if (current.isHiddenLink())
					{
						current.linkRelated(current, null, true);
					}						
				}
			}
		}
		
		// setBindings is called only when the definition has at least one binding; the four
		// options are copied every time. The refresh runs with the sheet enabled and disables it
		// again afterwards, using mode 6 for sort types 0 and 1 and mode 2 otherwise.
		if(sheet != null)
		{		
			Vector oracleAttrs = ((FormulaEvaluator)sheet).getDefinition().getBindings();
			Vector oracleAttrsCopy = new Vector() ;		
			if(oracleAttrs != null)
			{			
				for(int x=0;x<oracleAttrs.size();x++)oracleAttrsCopy.add(((Binding)oracleAttrs.get(x)).copy());
				if(!oracleAttrsCopy.isEmpty()){			
					this.style.getFilterModel().setBindings(oracleAttrs, null);
				}							
			}
			//同步
			this.style.getFilterModel().setFirstOption(((FormulaEvaluator)sheet).getDefinition().getFirstOption());
			this.style.getFilterModel().setSecondOption(((FormulaEvaluator)sheet).getDefinition().getSecondOption());
			this.style.getFilterModel().setThirdOption(((FormulaEvaluator)sheet).getDefinition().getThirdOption());
			this.style.getFilterModel().setFourthOption(((FormulaEvaluator)sheet).getDefinition().getFourthOption());
			((FormulaEvaluator)sheet).setEnabled(true);
			((FormulaEvaluator)sheet).refreshTarget(this.style, null, type > 2 ? 2 : 6);
			((FormulaEvaluator)sheet).setEnabled(false);
		}		
	}
	
	/**
	 * Reuses the rule already stored under this type or starts a new FilterRule. Types 4 and 6
	 * need at least one field in the definition, otherwise a message is shown and no editor opens.
	 */
	private void openEditor(int type, int mode)
	{
		FilterRule rule = current.getRule(type);
		if(rule == null) rule = new FilterRule();
		if (type == 6||type == 4)
		{
			Vector lc = ((FormulaEvaluator)sheet).getDefinition().getFields();
			if(lc.size()==0)
			{
				MessageBox.show("w11842");
				return;
			}
		}

		if(type == 4)
		{
			new CellStyle(host.getAppContext().getFrame(), style, current, rule, sheet).show();

		}
		else if(type == 8)
		{
			applyDateRule(rule, mode);
		}
		else
		{
			new FilterDialog(host.getAppContext().getFrame(), rule, current, mode, (byte)type,sheet).show();
		}
	}
	
	
	/**
	 * Turns a date code into a day range on the rule, tags the rule with the code and adds it to
	 * current. handleAction returns right after openEditor, so the refresh at the end of this
	 * method is the only one for date rules.
	 */
	private void applyDateRule(FilterRule rule, int date)
	{
		int dateop = 0;
		int flag = 0;
		switch(date)
		{				
		// codes 34-48 come in groups of three; flag runs 1, 0, -1 within a group
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
			// For date 44: dateop = 10 / 3 * 3 = 9 and flag = 1 - 10 % 3 = 0, which selects
			// quarterRange(-1, 0, ...). Codes 34-36 give day, 37-39 week, 40-42 month, 43-45
			// quarter and 46-48 year.
			dateop=(date - 34) / 3 * 3;
			flag=1 - (date - 34) % 3;
			break;
		case 49:
			dateop=15;
			break;
		case 50:
		case 51:
		case 52:
		case 53:
			dateop=20;
			break;
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
			dateop=30;
			break;
		}
		int[] pair = null;
		boolean dates1904 = host.getEditTarget().getSheet().isDate1904();
		// Codes 50 to 65 give dateop 20 or 30, which no case handles, so pair stays null. A code
		// outside 34 to 65 leaves dateop and flag at 0 and takes the dayRange(0) branch.
		switch(dateop)
		{
		case 0:
			pair = DateRanges.dayRange(flag, dates1904 );
			break;
		case 3:
			pair = DateRanges.weekRange(flag, dates1904 );
			break;
		case 6:
			pair = DateRanges.monthRange(-1, flag, dates1904 );
			break;
		case 9:
			pair = DateRanges.quarterRange(-1, flag, dates1904 );
			break;
		case 12:
			pair = DateRanges.yearRange(flag, dates1904 );
			break;
		case 15:
			pair = DateRanges.yearToDateRange(dates1904);
			break;
		}

		if(pair != null)
		{
			// pair[0] goes into the first condition with operator 4 and pair[1] into the second
			// with operator 5.
			int d1 = pair[0];
			int d2 = pair[1];
			rule.setFirstValue(d1);
			rule.setFirstOperator(4);
			rule.setSecondValue(d2);
			rule.setSecondOperator(5);
			rule.setJoinMode(false);
		}
		else	//如果没有pair需要把意义不全的规则清空
		{
			rule.setFirstValue("");
			rule.setSecondValue("");
			rule.setFirstOperator(0);
			rule.setSecondOperator(0);
		}
		// The rule is added whether or not a range was found, and its rule type is the original
		// date code.
		rule.setFieldIndex(current.findIndex());
		rule.setRuleType((byte)date);		
		current.addRule(rule);
		if (current.isHiddenLink())
			current.linkRelated(current, rule, false);//为下钻做准备,不断的刷新
		if(sheet != null)
		{
			((FormulaEvaluator)sheet).refreshTarget(style, null, -1);
		}
	}
	
	/**
	 * Which 9 unselects every listed item. Which 10 with a boolean[] sets each item to the inverse
	 * of its flag and selects items past the array's end. With an Integer n, and only when some
	 * items are already selected, it selects every item except position n-1. For example, n = 3
	 * over five items selects items 0, 1, 3 and 4. An Integer with nothing selected only stores
	 * n-1 as the binding count, and only when the items come from the selection and radio mode is
	 * off. hasMatch ends true only on the which-10 paths.
	 */
	private void applyItemSelection(int which, Object msg, int mode)
	{

		boolean changed = false;
		boolean radioSelect = (mode == 1);
		// Without multi-select on the owner, the previous selection is cleared first.
		if (!current.getOwner().isMultiSelect())		
			current.clearSelection();

		Vector items =
			fromSelection ? 
			current.getVisibleItems() :
			current.getItems();		
		// A null item list counts as empty.
		int count = items != null ? items.size() : 0;
				
		if(current.getType() == 1)
		{
			current.getBinding().setCount(-1);
			current.setPending(radioSelect);
		}		
		if(which == 9)
		{
			for(int x=0;x<count;x++)
			{
				if(items.get(x) != null) ((ItemFlags)items.get(x)).setSelected(false);
			}
		}
		else if(which == 10)
		{
			if((msg != null) && ((msg instanceof boolean[]) || ((msg instanceof Integer) && (current.hasSelectedItems()))))
			{
				if(msg instanceof boolean[])
				{
					boolean selected[] = (boolean[])msg;
					for(int x=0;x<count;x++)
					{
						 if(items.get(x) != null)
							{
								if(x < selected.length) ((ItemFlags)items.get(x)).setSelected(!selected[x]);
								else ((ItemFlags)items.get(x)).setSelected(true);
							}
					}					
				}
				else if(msg instanceof Integer)
				{
					int keep = ((Integer)msg).intValue();
					for(int x=0;x<items.size();x++)
					{
						if((x != keep-1) && (items.get(x) != null)) ((ItemFlags)items.get(x)).setSelected(true);
					}
				}
				changed = true;
			}
			else if((msg != null) && (msg instanceof Integer))
			{
				if(fromSelection && !radioSelect)
				{
					current.getBinding().setCount(((Integer)msg).intValue()-1);
				}
				changed = true;
			}
		}
		current.setHasMatch(changed);
	}	

	public PivotSheetView getStyle() {
		return style;
	}

	public void setStyle(PivotSheetView style) {
		this.style = style;
	}
	private boolean isFromSelection()
	{
		return fromSelection;
	}
	
	private boolean canToggle()
	{
		return current.isPending();
	}
	
	@Override
	public void execute(AppContext2 ctx, Container parent, int cmdId1, int cmdId2, int cmdId3,
	  int style, Object msg, boolean ruleDlg)
	{
		if ((sheet != null) && (sheet.getDefinition().getSheet().isLocked())) {
			MessageBox.show("w12021");
			return;
		}
		handleAction(ctx, parent, cmdId3, style, msg, ruleDlg);
	}
	
	@Override
	public void prepareState(Object selectionViewAPI, int which, int id)
	{
		// With several candidates, the active cell's offset from the selection start is resolved
		// to a packed key. Hit types 2 and 3 carry a column index that is used when that column is
		// a candidate, and any other hit falls back to the first candidate. A negative index
		// leaves current unchanged.
		if (sheet != null && candidates != null && candidates.size() > 1)
		{
			// pick the candidate under the active cell
			CellRange sel = sheet.getSelection();
			SheetModel2 sms = sheet.getSheetModel();
			long select = SheetInteractions.getShapeKey(sheet,(sms.getActiveRow() - sel.getStartRow()),
					(sms.getActiveColumn() - sel.getStartColumn()));
			int hitType = SheetInteractions.unpackType(select);
			if ((hitType != 2) && (hitType != 3))
				current = (FilterColumn)candidates.get(0);
			else
			{
				int index = SheetInteractions.unpackIndex(select);
				if (index >= 0)
				{
					FilterColumn sc = style.getFilterModel().getColumn(index);
					current = (candidates.indexOf(sc)>-1) ? sc : (FilterColumn)candidates.get(0);
				}
			}
		}
		else if(candidates != null && candidates.size() == 1)
		{
			current = (FilterColumn)candidates.get(0);
		}		
		if((current != null) && (selectionViewAPI instanceof SelectionView)) fillDialog((SelectionView)selectionViewAPI);
	}
	
	@Override
	public Object createState(int index)
	{
		// Only works on controllers built from a column list, since the other constructors leave
		// candidates null; index must be in range.
		current = (FilterColumn)this.candidates.get(index);
		FilterState state = new FilterState();
		fillDialog(state);
		return state;
	}

	private void fillDialog(SelectionView api) 
	{	
		// Every getter below reads current, so it must be non-null here.
		api.setRenderer(current);
		api.setAnchor(getCheckState());		
		api.setRow(getIndex());
		api.setColumn(getMode());
		api.setIndex(getTypeCode());
		api.setRowFlag(getTypeCodeAlt(), true);
		api.setItems(getItems());
		api.setSelectedIndices(getHiddenIndexes());
		api.setText(getTitle());
		api.setNames(getCaptions());	
		api.setResizable(isFromSelection());
		api.setMoving(canToggle());
	}

	private int getTypeCode() 
	{
		// The first present rule among slots 5, 7 and 8 gives the code; with none the result is 0.
		int id = 0;
		if(current.getRule(5) != null)
			id = current.getRule(5).getRuleType();
		else if(current.getRule(7) != null)
			id = current.getRule(7).getRuleType();
		else if(current.getRule(8) != null)
			id = current.getRule(8).getRuleType();
		return id;
	}
	private int getTypeCodeAlt() 
	{
		Vector lc = ((FormulaEvaluator)sheet).getDefinition().getFields();
		int id = 0;
		// Returns 0 whenever the definition has no fields, the same case in which openEditor
		// refuses types 4 and 6; otherwise slot 6 is checked before slot 4.
		if(lc.size()==0)
		    return id;
		else
		{
		    if(current.getRule(6) != null)
			    id = current.getRule(6).getRuleType();
		    else if(current.getRule(4) != null)
			    id = current.getRule(4).getRuleType();
		}		    
		return id;
	}	
	private int[] getHiddenIndexes() 
	{
		// From a selection, when not pending and the binding has a group other than -1, that
		// single group value is returned instead of item positions.
		if(fromSelection && !canToggle() && (current.getBinding().getGroup() != -1)){
			int []group = new int[1];
			group[0] = current.getBinding().getGroup();
			return group;
		}

		Vector items = 
			fromSelection ?
			current.getVisibleItems() : current.getItems();		
		
		int count = items.size();
		int index = 0;
		int[] hiddensAll = new int[count];
		// Collects the positions of unselected items in order, then trims the array; flags [true,
		// false, true, false] give {1, 3}.
		for (int i = 0; i < count; i++){
			if(!((ItemFlags)items.get(i)).isSelected())
			{
				hiddensAll[index] = i;
				index++;
			}
		}
		int[] hiddens = new int[index];
		System.arraycopy(hiddensAll, 0, hiddens, 0, index);
		
		return hiddens;
	}
	private Vector getItems() 
	{							
		return current.getDisplayValues(false);
	}	
	
	private int getMode() {
		// Result is 9 unless one of three cases gives 10: a match with no rule from getTypeCode, a
		// grouped binding from a selection when not pending, or any match when not pending.
		int sit = 9;
		if(current.hasMatch() && (getTypeCode() == 0))	sit = 10;
		if(fromSelection && !canToggle() && (current.getBinding().getGroup() != -1)) sit = 10;
		if(current.hasMatch() && !canToggle()) sit = 10;		
		return sit;		
	}
	private int getCheckState() {
		if(current.isLinkDate() && !current.isEnabledLink())
			return 2;
		return 0;
		
	}
	
	private int getIndex() {
		// Converts the one-based position to a zero-based row.
		return current.getPosition() - 1;
	}

	private String getTitle() {
		return current.getDisplayName();				
	}
	
	private String[] getCaptions() {
		String[] captions = null;
		// null when there are no candidates, otherwise one display name per candidate in list
		// order.
		if((candidates == null) || (candidates.size() < 1))	
			return captions;
		else if(candidates != null && candidates.size() >= 1)
		{
			captions = new String[candidates.size()];
			for (int x = 0; x < captions.length; x++){
				captions[x] = ((FilterColumn)candidates.elementAt(x)).getDisplayName();
			}					
		}
		return captions;
	}
	
	private SheetHost sheet;

	private PivotSheetView style;
	private Vector candidates;
	private SheetView host;	
	protected Layout view;
	/**
	 * Chooses visible items over all items in selection, hidden-index and mode logic; the
	 * column-only constructor leaves it false.
	 */
	private boolean fromSelection;
	
	/**
	 * The column that every action and getter works on.
	 */
	private FilterColumn current;

	/**
	 * Private and read only by main, which prints each name upper-cased, one per line.
	 */
	private static String[] CONDITION_NAMES;
	
	static {

		CONDITION_NAMES = (new String[]{				
				"unknown",
				"count",
				"percent",
				"sum",
				"captionEqual",
				"captionNotEqual",
				"captionBeginsWith",
				"captionNotBeginsWith",
				"captionEndsWith",
				"captionNotEndsWith",
				"captionContains",
				"captionNotContains",
				"captionGreaterThan",
				"captionGreaterThanOrEqual",
				"captionLessThan",
				"captionLessThanOrEqual",
				"captionBetween",
				"captionNotBetween",
				"valueEqual",
				"valueNotEqual",
				"valueGreaterThan",
				"valueGreaterThanOrEqual",
				"valueLessThan",
				"valueLessThanOrEqual",
				"valueBetween",
				"valueNotBetween",
				"dateEqual",
				"dateOlderThan",
				"dateNewerThan",
				"dateBetween",
				"tomorrow",
				"today",
				"yesterday",
				"nextWeek",
				"thisWeek",
				"lastWeek",
				"nextMonth",
				"thisMonth",
				"lastMonth",
				"nextQuarter",
				"thisQuarter",
				"lastQuarter",
				"nextYear",
				"thisYear",
				"lastYear",
				"yearToDate",
				"Q1",
				"Q2",
				"Q3",
				"Q4",
				"M1",
				"M2",
				"M3",
				"M4",
				"M5",
				"M6",
				"M7",
				"M8",
				"M9",
				"M10",
				"M11",
				"M12",
				"dateNotEqual",
				"dateOlderThanOrEqual",
				"dateNewerThanOrEqual",
				"dateNotBetween"});
}
	

public static void main(String[] args)
	{
		for(String s : CONDITION_NAMES) System.out.println(s.toUpperCase()) ;
		
	}

@Override
public Object[] collectData(int index, int mode, SheetModel2 sms) {
	return null;
}
}
