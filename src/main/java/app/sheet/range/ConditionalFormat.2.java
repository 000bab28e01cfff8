package app.sheet.range;

import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetEventAdapter;
import formula.eval.FormulaFormatter;
import sheet.formula.text.FormulaUtil;
import app.sheet.drawing.ValidationDialogs;
import app.format2.CellStyle2;
import sheet.edit.CompoundEdit;
import emo.ss.formatrule.RangeSelection;

import java.awt.Color;
import java.util.Vector;

public class ConditionalFormat extends SheetEventAdapter {

	public Vector rules;
	
	SheetModel2 sheet;
	
	private Vector pendingRules = new Vector();
	private Vector pendingPos = new Vector();
	
	private int[] pos;
	private CellStyle2[][] rsData;
	private int maxRow = -1;	
	private int maxCol = -1;	
	
	/**
	 * 创建红色填充、深红字体的规则（类型 5，子类型 10）
	 * @param model
	 * @param row 未使用
	 * @param col 未使用
	 * @param Op 运算符
	 * @return
	 */
	private ConditionalRule createBadStyle(SheetModel2 model, int row, int col, int Op) { 
        ConditionalRule r = RuleFactory.createRule(model, 5);
        r.setPriority(0);
        r.setOperator(Op);
        r.setType(10);

        CellStyle2 style = new CellStyle2(model);
        style.bold = true;
        style.fontColor = ColorUtil.rgb(156, 0, 6);
        style.setBackground(model.getBook(), ColorUtil.rgb(255, 199, 206));
        int index = model.getBook().getStyles().addStyle(style);
        r.setStyle(index);
        return r;
    }

	/**
	 * 创建红色填充、深红字体的规则（类型 7）
	 * @param model
	 * @param Op 运算符
	 * @return
	 */
	private ConditionalRule createBadStyleAt(SheetModel2 model, int Op) { 
        ConditionalRule r = RuleFactory.createRule(model, 7);
        r.setPriority(0);
        r.setOperator(Op);

        CellStyle2 style = new CellStyle2(model);
        style.bold = true;
        style.fontColor = ColorUtil.rgb(156, 0, 6);
        style.setBackground(model.getBook(), ColorUtil.rgb(255, 199, 206));
        int index = model.getBook().getStyles().addStyle(style);
        r.setStyle(index);
        return r;
    }
	
	/**
	 * 处理条件公式
	 * @param obj
	 * @param model
	 * @param x 目标行
	 * @param y 目标列
	 * @param row 公式所在行
	 * @param col 公式所在列
	 * @param type 规则类型
	 * @return
	 */
	private Object resolveFormula(Object obj, SheetModel2 model, int x, int y, int row, int col, int type){
		if(obj == null) return null;
		if(obj instanceof String){
			String formula = (String)obj;
			obj = FormulaUtil.parseText((String)obj, model, row, col);
			// For type 4, a text that does not parse to a formula is retried in several ways:
			// quoted text gets a leading "=", a plain number is re-parsed as "=number", and the
			// last fallback is plain text again.
			if(type == 4 && !(obj instanceof SheetStorage)){
				if (formula.length() > 2 && formula.charAt(0) == '"'
						&& formula.charAt(formula.length() - 1) == '"')
				{
					// 首尾都是双引号时，保留引号并在前面加等号
					obj = FormulaUtil.parseFormula("=" + formula, model, row, col);
				}
				else
				{
					obj = FormulaUtil.parseFormula(formula, model, row, col);
				}
			}
			if(type == 4){
				if(obj instanceof Number){
					obj = FormulaUtil.parseFormulaWith(
								"=" + obj.toString(),
								model, row, col);
				}
				if(!(obj instanceof SheetStorage)){
					obj = FormulaUtil.parseFormulaWith("=" + formula, model, row, col);
				}
				if(!(obj instanceof SheetStorage)){
					obj = FormulaUtil.parseText(formula, model, row, col);
				}
			}
		}
		// A formula written for another cell is rebased by the row and column offset so relative
		// references point from the target cell.
		if(obj instanceof SheetStorage && (row != x || col != y)) {
			obj = ValidationDialogs.createSheetObject(model, (SheetStorage)obj, row, col, x - row, y - col);
		}
		return obj;
	}
	
	/**
	 * 把文本、日期、空值、错误类的条件转换成公式
	 */
	public String buildCondFormula(SheetModel2 sheetModel,
			int row, int col, int ruleType, int Op, String strValue) {
		// Starting the scan at the last row and column index keeps any real range start lower, so
		// the minimums below always win when at least one range exists; with no ranges the
		// reference falls back to that far corner cell.
		int sr = 1048575;
		int sc = 16383;
		if (row < 0 || col < 0) {
			// 找出最顶端最左边的单元
			Vector ranges = sheetModel.getRanges();
			for (Object r : ranges) {
				CellRange range = (CellRange) r;
				if (range.getStartRow() < sr) {
					sr = range.getStartRow();
				}
				if (range.getStartCol() < sc) {
					sc = range.getStartCol();
				}
			}
		} else {
			sr = row;
			sc = col;
		}
		String cref = SheetUtils.getRangeAddress(sr, sc, sr, sc);
		switch (ruleType) {
			case 2 : {
				// A leading "+" or "=" marks an expression that is used as it stands; text
				// starting with "-" is also left unescaped, and anything else is escaped as a text
				// literal.
				if (strValue.startsWith("+") || strValue.startsWith("=")){
					strValue = strValue.substring(1);
				} else if (!strValue.startsWith("-")){
					strValue = FormulaFormatter.escapeText(strValue);
				}
				switch (Op) {
					case 24: {
						StringBuffer _sb = new StringBuffer("=LEFT(");
						// Example for "begins with": value "ab" and cell A1 give
						// =LEFT(A1,LEN("ab"))="ab".
						_sb.append(cref).append(",LEN(").append(strValue).append("))=").append(strValue);
						return _sb.toString();
					}
					case 22: {
						StringBuffer _sb = new StringBuffer("=NOT(ISERROR(SEARCH(");
						_sb.append(strValue).append(",").append(cref).append(")))");
						return _sb.toString();
					}
					case 25: {
						StringBuffer _sb = new StringBuffer("=RIGHT(");
						_sb.append(cref).append(",LEN(").append(strValue).append("))=").append(strValue);
						return _sb.toString();
					}
					case 23: {
						StringBuffer _sb = new StringBuffer("=ISERROR(SEARCH(");
						_sb.append(strValue).append(",").append(cref).append("))");
						return _sb.toString();
					}
					default : {
						return strValue;
					}
				}
			}
			case 4: {
				return new StringBuffer("=LEN(TRIM(").append(cref).append("))=0").toString();
			}
			case 5: {
				return new StringBuffer("=LEN(TRIM(").append(cref).append("))>0").toString();
			}
			case 6: {
				return new StringBuffer("=ISERROR(").append(cref).append(")").toString();
			}
			case 7: {
				return new StringBuffer("=NOT(ISERROR(").append(cref).append("))").toString();
			}
			case 3: {
				switch (Op) {
					case 27: 
						return new StringBuffer("=FLOOR(").append(cref).append(",1)=TODAY()").toString();
					case 26:
						return new StringBuffer("=FLOOR(").append(cref).append(",1)=TODAY()-1").toString();
					case 28:
						return new StringBuffer("=FLOOR(").append(cref).append(",1)=TODAY()+1").toString();
					case 29:
						// "Last 7 days" covers today and the six days before it, after dropping
						// the time part with FLOOR.
						return new StringBuffer("=AND(TODAY()-FLOOR(")
							.append(cref).append(",1)<=6,FLOOR(").append(cref).append(",1)<=TODAY())").toString();
					case 30:
						return new StringBuffer("=AND(TODAY()-ROUNDDOWN(")
							.append(cref).append(",0)>=(WEEKDAY(TODAY())),TODAY()-ROUNDDOWN(")
							.append(cref).append(",0)<(WEEKDAY(TODAY())+7))").toString();
					case 31:
						return new StringBuffer("=AND(TODAY()-ROUNDDOWN(").append(cref)
							.append(",0)<=WEEKDAY(TODAY())-1,ROUNDDOWN(")
							.append(cref).append(",0)-TODAY()<=7-WEEKDAY(TODAY()))").toString();
					case 32:
						return new StringBuffer("=AND(ROUNDDOWN(").append(cref)
							.append(",0)-TODAY()>(7-WEEKDAY(TODAY())),ROUNDDOWN(")
							.append(cref).append(",0)-TODAY()<(15-WEEKDAY(TODAY())))").toString();
					case 33:
						return new StringBuffer("=AND(MONTH(").append(cref)
							.append(")=MONTH(EDATE(TODAY(),0-1)),YEAR(").append(cref)
							.append(")=YEAR(EDATE(TODAY(),0-1)))").toString();
					case 34:
						return new StringBuffer("=AND(MONTH(").append(cref)
							.append(")=MONTH(TODAY()),YEAR(").append(cref)
							.append(")=YEAR(TODAY()))").toString();
					case 35: 
						return new StringBuffer("=AND(MONTH(").append(cref)
							.append(")=MONTH(EDATE(TODAY(),0+1)),YEAR(").append(cref)
							.append(")=YEAR(EDATE(TODAY(),0+1)))").toString();
					default: 
						return strValue;
				}
			}
		}
		return strValue;
	}
	
	/**
	 * 查是否已有属性和区域都相同的规则
	 * @param rr
	 */
	private boolean containsRule(RectRegion rr) {
		int size = rules.size();
		for(int i = 0; i < size; i++) {
			RectRegion r = (RectRegion)rules.get(i);
			if(r.getAttrs().equals(rr.getAttrs())) {	// 属性相同
				if(r.sameRects(rr.getRects())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 最简单的把区域添加到conditionalFormat中
	 * Simply add the area to the conditionalFormat
	 * @param rrs
	 * @param compoundEdit
	 */
	private void addRules(Vector rrs, CompoundEdit compoundEdit) {
		// The snapshot is taken before any change so that undo can restore the whole rule list.
		if(compoundEdit!=null){
			compoundEdit.add(new RangeEditSnapshot(this, this));
		}
		// Each new region first cuts the existing rules without being stored, and all of them are
		// appended together afterwards, so new regions never cut one another.
		for(Object rr : rrs) {
			insertRule((RectRegion)rr, false);
		}
		if(rules == null) {
			rules = new Vector();
		}
		rules.addAll(rrs);
	}
	
	/**
	 * 添加规则，已有规则按新规则的区域裁剪
	 * @param rr
	 * @param add
	 * @return
	 */
	public Vector insertRule(RectRegion rr, boolean add) {
		if(rules == null) {
			rules = new Vector();
		}
		int size = rules.size();
		// On an empty list there is nothing to cut; the region is only stored when add is true.
		if(size == 0) {
			if(add) {
				rules.addElement(rr);
			}
			return rules;
		}
		
		CellRange[] newRects = rr.getRects();
		// With add true the new region is appended once per rectangle, so a region with several
		// rectangles appears in the list that many times.
		for(int j = 0; j < newRects.length; j++) {
			CellRange newRect = newRects[j];
			int nR = newRect.getStartRow();
			int nC = newRect.getStartCol();
			int nR1 = newRect.getEndRow();
			int nC1 = newRect.getEndCol();
			
			RectRegion r = null;
			// Walking from the end lets cutShape remove or split entries in the list without
			// disturbing indexes still to be visited; size is read once, so entries appended
			// during the walk are not cut again.
			for(int i = size - 1; i >= 0; i--) {
				r = (RectRegion)rules.elementAt(i);
				cutShape(rules, r, sheet, nR, nC, nR1, nC1);
			}
			if(add) {
				rules.addElement(rr);
			}
		}
		
		return rules;	
	}
	
	/**
	 * 在某区域内更改范围
	 * @param rr
	 * @param x
	 * @param y
	 * @param row
	 * @param col
	 * @param compoundEdit
	 */
	public void resizeRule(RectRegion rr, int x, int y, int row,
			int col, CompoundEdit compoundEdit) {
		if(compoundEdit!=null){
			compoundEdit.add(new RangeMoveUndo(this, rr, false));
		}
		rr.excludeArea(x, y, row, col);
	}
	
	/**
	 * 把规则合并到区域相同的已有规则中，没有时新建
	 * @param rr
	 * @param attr
	 * @param compoundEdit
	 */
	public void mergeRule(CellRange[] rr, CellAttrs attr, CompoundEdit compoundEdit) {
		if(rules == null) {
			rules = new Vector();
		}

		if(compoundEdit!=null){
			compoundEdit.add(new RangeEditSnapshot(this, this));
		}
		boolean isAdded = false;
		// Every stored region has its rectangles normalized by mergeRangesColumn before the
		// comparison, so this method also rewrites regions that do not match.
		for(Object o : rules) {
			RectRegion rr2 = (RectRegion)o;
			CellRange[] rsRects = rr2.getRects();
			CellRange[] nmRects = mergeRangesColumn(rsRects);
			rr2.setRects(nmRects);
			
			if(rr2.sameRects(rr)) {
				CellAttrs a1 = rr2.getAttrs();
				ConditionalRule[] cs1 = a1.getEntries();
				ConditionalRule[] cs2 = attr.getEntries();
				boolean add = true;
				// An entry with the same id replaces the existing entry in place, and add stays
				// false for the whole group.
				for(ConditionalRule c2 : cs2) {
					int id2 = c2.getId();
					for(int k = cs1.length - 1; k >= 0; k--) {
						ConditionalRule c1 = cs1[k];
						int id1 = c1.getId();
						if(id2 == id1) {
							cs1[k] = c2;
							add = false;
						}
					}
				}
				if(add) {
					int length1 = cs1.length;
					int length2 = cs2.length;
					/** 是否已替换 */
					boolean changed = false;
					int kind = cs2[0].kind;
					for(int k = 0; k < length1; k++) {
						// With no id match, the first new entry replaces an existing entry of the
						// same kind when that kind is below 4, or the same object; only then is
						// nothing appended.
						if((cs1[k].kind == kind && kind < 4) || cs1[k] == cs2[0]){
							cs1[k] = cs2[0];
							cs2 = null;
							changed = true;
							break;
						}
					}
					if(changed) length2 = 0;
					ConditionalRule[] n = new ConditionalRule[length1 + length2];
					System.arraycopy(cs1, 0, n, 0, length1);
					if(cs2 != null) System.arraycopy(cs2, 0, n, length1, length2);
					a1.setEntries(n);
					isAdded = true;
				}
			}
		}
		// When no stored region has the same rectangles, a new region is created for them.
		if(!isAdded) rules.add(new RectRegion(rr, attr));
	}
	
	private void mergeSharedRanges() {
		// 遍历所有属性将其中ID相同过滤成拥有ID的集合
		if(rules == null) return;
		int id = 0;
		Vector ids = new Vector();
		RectRegion rr = null;
		int width = rules.size();
		for(int i = 0; i < width; i++) {
			rr = (RectRegion)rules.get(i);
			ConditionalRule[] crs = rr.getAttrs().getEntries();
			for(int j = 0, l = crs.length; j < l; j++) {
				id = crs[j].getId();
				boolean has = false;
				for(Object obj : ids) {
					Integer in = (Integer)obj;
					if(id == in.intValue()) {
						has = true;
						break;
					}
				}
				if(has) ids.add(Integer.valueOf(id));
			}
		}
		
		for(Object obj : ids) {
			Integer in = (Integer)obj;
			for(int i = 0; i < width; i++) {
				rr = (RectRegion)rules.get(i);
				ConditionalRule[] crs = rr.getAttrs().getEntries();
				for(int j = 0, l = crs.length; j < l; j++) {
					ConditionalRule crule = crs[j];
					if(crule.getId() == in.intValue()) {
						CellAttrs a = (CellAttrs)rr.getAttrs().clone();
						ConditionalRule[] crs1 = new ConditionalRule[1];
						crs1[0] = crule;
						a.setEntries(crs1);
						
					}
				}
			}
		}
	}
	
	/**
	 * 合并相邻的区域
	 * @param rr
	 */
	private CellRange[] mergeRangesRow(CellRange[] rr) {
		// Unlike the column variant, rectangles that cannot merge are kept, and the result is
		// shortened to the number of cells that were filled.
		int len = rr.length; // 区域的个数
		if(len == 1){
			return rr;
		}

		/** 合并后的区域 */
		CellRange[] cell = new CellRange[len];
		int count = 0;
		for(int i = 0, j = 0; i < len; i++) {
			if(j!=0){
				if(j==i){
					continue;
				}
			}
			cell[count] = (CellRange)rr[i].clone();
			// 上下左右
			int X = cell[count].getMinRow();int Z = cell[count].getMinCol();
			int x = cell[count].getMaxRow();int z = cell[count].getMaxCol();
			int k = i + 1;
			boolean b = false;
			for(; k < len; k++) {
				int X1 = rr[k].getMinRow();int Z1 = rr[k].getMinCol();
				int x1 = rr[k].getMaxRow();int z1 = rr[k].getMaxCol();

				if(cell[i] != null && cell[i].getMaxCol()+1 == x1 && cell[i].getMinRow()==X1 && cell[i].getMinCol()==Z1) {
					/** 上 -> 下 */
					cell[i].setBounds(x, X, z1, Z);	
					b = true;j = k;
				}else if(cell[i] != null && cell[i].getMaxRow()-1 == z1 && cell[i].getMinRow()==X1 && cell[i].getMinCol()==Z1) {
					/** 下 -> 上 */
					cell[i].setBounds(x1, X, z, Z);	b = true;j = k;
				}else
				if(cell[i] != null && cell[i].getMinCol()+1 == X1 && cell[i].getMaxRow()==x1 && cell[i].getMaxCol()==z1) {
					/** 左 -> 右 */
					cell[i].setBounds(x, X, z, Z1);	b = true;j = k;
				}else
				if(cell[i] != null && cell[i].getMinRow()-1 == Z1 && cell[i].getMaxRow()==x1 && cell[i].getMaxCol()==z1 && X <= Z1) {
					/** 右 -> 左 */
					cell[i].setBounds(x, X1, z, Z);	b = true;j = k;
				}
			}
			if(b) count++;
			if(!b && i != len - 1) {
				count++;
			}
			if(!b && i == len - 1){
				return rr;
			}
		}
				
		CellRange[] result = new CellRange[count];
		for(int i = 0; i < count; i++) {
			result[i] = cell[i];
		}
		
		return result;
	}
	
	/**
	 * 合并相邻的区域，不能全部合并时返回原区域
	 * @param rr
	 */
	private CellRange[] mergeRangesColumn(CellRange[] rr) {
		// Only a full merge is accepted; if any rectangle after the first finds no neighbor, the
		// original array is returned unchanged. A single rectangle is returned as it is.
		int len = rr.length; // 区域的个数
		if(len == 1){
			return rr;
		}

		/** 合并后的区域 */
		CellRange[] cell = new CellRange[len];
		cell[0] = (CellRange)rr[0].clone();
		// 上下左右
		int X = cell[0].getMinRow();int Z = cell[0].getMinCol();
		int x = cell[0].getMaxRow();int z = cell[0].getMaxCol();

		int set = 1;

		for(int i = 1; i < len; i++) {
			set-=1;
			boolean b = false;
			for(int j = 1; j < len; j++) {

				int X1 = rr[j].getMinRow();int Z1 = rr[j].getMinCol();
				int x1 = rr[j].getMaxRow();int z1 = rr[j].getMaxCol();
				
				if(cell[set].getMaxCol()+1 == x1 && cell[set].getMinRow()==X1 && cell[set].getMinCol()==Z1) {
					/** 上 -> 下 */
					cell[set].setBounds(x, X, z1, Z);	
					b = true;set+=1;break;
				}
				if(cell[set].getMaxRow()-1 == z1 && cell[set].getMinRow()==X1 && cell[set].getMinCol()==Z1) {
					/** 下 -> 上 */
					cell[set].setBounds(x1, X, z, Z);	b = true;set+=1;break;
				}
				if(cell[set].getMinCol()+1 == X1 && cell[set].getMaxRow()==x1 && cell[set].getMaxCol()==z1) {
					/** 左 -> 右 */
					cell[set].setBounds(x, X, z, Z1);	b = true;set+=1;break;
				}
				if(cell[set].getMinRow()-1 == Z1 && cell[set].getMaxRow()==x1 && cell[set].getMaxCol()==z1) {
					/** 右 -> 左 */
					cell[set].setBounds(x, X1, z, Z);	b = true;set+=1;break;
				}
			}
			if(!b) return rr;
		}
				
		CellRange[] result = new CellRange[set];
		for(int i = 0; i < set; i++) {
			result[i] = cell[i];
		}
		return result;
	}

	/**
	 * 获得规则
	 * @return
	 */
	public Vector getRules() {
		return rules;
	}
	
	public void reloadRules() {
		this.setRules(rules);
	}
	/**
	 * 设置新规则，并清除缓存
	 * @param rules
	 */
	public void setRules(Vector rules) {
		// Replacing the rules drops the style cache, the cached extent and the origin, because
		// cached styles may no longer match the rules.
		this.rules = rules;
		this.rsData = null;
		this.maxCol = -1;
		this.maxRow = -1;
		this.pos = null;
	}
	
	/**
	 * 通过 id 查找所有使用
	 * @param id
	 * @return Vector
	 */
	public Vector findRulesById(int id) {
		// null, not an empty list, means no region uses the id; the same region is added once for
		// each matching entry.
		if(rules == null) return null;
		int size = rules.size();
		if(size == 0) return null;
		RectRegion rr = null;
		Vector rs = null;
		/** 判断各条件规则用的是否共享ID */
		for(int i = 0; i < size; i++) {
			rr = (RectRegion)rules.get(i);
			if(rr == null) continue;
			
			ConditionalRule[] crs = rr.getAttrs().getEntries();
			for(int j = 0; j < crs.length; j++) {
				if(crs[j] == null) continue;
				int aid = crs[j].getId();
				if(aid == id) {
					if(rs == null) rs = new Vector();
					rs.add(rr);
				}
			}			
		}
		return rs;
	}
	
	/**
	 * 添加集合
	 * @param vs
	 */
	public void addAllRules(Vector vs) {
		if(rules == null) rules = new Vector();
		rules.addAll(vs);
	}
	
	/**
	 * 添加一个区域
	 * @param rr
	 */
	public void addRule(RectRegion rr) {
		if(rules == null) rules = new Vector();
		rules.add(rr);
	}
	
	public void applyRangeChange(int x, int y, int row,
			int col, CompoundEdit compoundEdit) {
		if(rules == null) return;
		if(compoundEdit!=null){
			compoundEdit.add(new RangeEditSnapshot(this, this));
		}
		subtractArea(x, y, row, col);
		// Null entries left after subtracting the area are dropped, and setRules then clears the
		// style cache.
		Vector vs = new Vector();
		RectRegion rs = null;
		for(Object obj : rules) {
			rs = (RectRegion)obj;
			if(rs == null) continue;
			vs.add(rs);
		}
		setRules(vs);
	}

	public void adjustRules(int x1, int y1, int x2, int y2){
		if(rules == null) return;
		subtractArea(x1, y1, x2, y2);
	}

	/**
	 * 取得单元的条件格式样式；允许缓存时按单元位置缓存结果
	 */
	@Override
	public CellStyle2 getConditionStyle(SheetModel2 model, int startRow, int startCell, CellStyle2 style)
	{
		if(rules == null || rules.size() == 0) return null;
		// The extent and origin are read once and then reused until setRules clears them, so any
		// change that alters the sheet extent must go through setRules or reloadRules to keep the
		// cache indexes in range.
		if(maxRow == -1 || maxCol == -1) {
			this.maxRow = model.getMaxRow();
			this.maxCol = model.getMaxColumn();
		}
		if(pos == null) pos = model.getOrigin();
		int x = pos[0];
		int y = pos[1];
		// Cache dimensions come from the origin and the model extent captured on first call.
		// Example: origin (2, 3), maxRow 10, maxCol 8 gives 9 rows and 5 columns, and cell (4, 5)
		// maps to slot [2][2].
		int rowSize = this.maxRow - x + 1;
		int colSize = this.maxCol - y;
		int rowIndex = startRow - x;
		int colIndex = startCell - y; 
		// The column check uses >= while the row check uses >, because colSize is maxCol - y and
		// the cache has no slot for column maxCol; such a cell returns null and is never styled.
		if(startRow > maxRow || startCell >= maxCol || startRow < x || startCell < y) return null;

		boolean cacheOff = model.getBook().isCacheDisabled();
		if(!cacheOff){
			if(rsData == null) rsData = new CellStyle2[rowSize][colSize];
			// A cached entry is copied into the caller's style rather than returned directly, so
			// the caller's object is filled, not replaced by the shared cached instance.
			if(rsData[rowIndex][colIndex] != null){
				if(style == null) style = new CellStyle2(this);
				style.copyFrom(rsData[rowIndex][colIndex]);
				return style;
			}
		}
		boolean changed = false;
		Vector vs = getMatchingRules(startRow, startCell, 0);
		if(vs != null) {
			for(Object o : vs) {
				RangeSelection sel = (RangeSelection)o;
				ConditionalRule rule = sel.getFormat();
				int styleIdx = rule.getStyleIndex();
				// An explicit style index of 1 or more takes precedence; only rules without one
				// and of type 0 or 1 compute a background color per cell.
				if(styleIdx >= 1) {
					if(style == null) style = new CellStyle2(this);
					CellStyle2 temp = model.getBook().getStyles().getStyle(styleIdx);
					style.copyFrom(temp);
					changed = true;
				} else if(rule.getType() == 0 || rule.getType() == 1) {
					Color c = getConditionColor(startRow, startCell, sel);
					if(c != null) {
						if(style == null){
							style = new CellStyle2(this);
						}
						style.setBackground(model.getBook(), c);
						changed = true;
					}
				}
			}
			if(!cacheOff){
				if(rsData == null) rsData = new CellStyle2[rowSize][colSize];
				if(changed){
					rsData[rowIndex][colIndex] = style;
					return style;
				}
			}
			return changed ? style : null;
		}
		// With no matching rules an empty style is cached and returned, so later calls for the
		// same cell hit the cache and return a non-null style instead of null.
		if(!cacheOff){
	
			rsData[rowIndex][colIndex] = new CellStyle2(model);
			return rsData[rowIndex][colIndex];
		} else {
			return null;
		}
	}
	
	
}
