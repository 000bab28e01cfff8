/*
 * Holds a grid of typed AttrValue cells for a pivot table, built from an int grid, a sheet range,
 * a constant grid or a stored record. Most readers index the grid as [row][column], but the
 * int-grid and constant-grid constructors fill it as [column][row]. resolveFormulas copies chosen
 * columns and remaps field values through each Expression's shift tables. saveToStore and
 * releaseFromStore keep the grid in the view's door values under handleId, which the store
 * constructor reads back.
 */
package app.sheet.filter;

import app.props.CellAddress;
import app.props.ErrorValue;
import app.attrs.RowSpanElement;
import app.numfmt.CellTextUtil;
import app.format2.CellStyle2;
import app.filter.menu.TableDataDialog;
import sheet.cell.AttrValue;
import sheet.cell.CellInfo;
import sheet.cell.Expression;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Set;
import java.util.Vector;

/**
 * 交叉表使用的数据源矩阵。该类负责将交叉表使用的数据区域中的单元格内容映射为
 * 统一的单元格值，便于在交叉表相关运算中统一处理。数据源可能出现各种单元格类型，
 * 这里按类型映射，使这些数据都能获得正确的处理。
 */
public class CellMatrix {

	//用于定位缓存中的单元格内容
	private int handleId;
	//cell values as [row][column]
	private AttrValue[][] cells;
	//owner pivot table
	private PivotTable owner;

	/**
	 * 根据源数据构造交叉表缓存。
	 * 
	 * @param view 操作需要的表格视图。
	 * @param src 交叉表的源数据，用一个二维数组表示。
	 * @param table 交叉表对象。
	 */
	public CellMatrix(SpreadsheetView view, int[][] src, PivotTable table) {

		// src needs at least one row. cells[col][row] takes src[row][col], so a 2x3 src gives 3
		// arrays of 2 type 0 Integer cells.
		int rows = src.length, cols = src[0].length;
		this.cells = new AttrValue[cols][rows];

		for (int col = cols; --col > -1; ) {
			for (int row = rows; --row > -1; ) {
				this.cells[col][row] = new AttrValue(
						(short) 0, Integer.valueOf(src[row][col]));
			}
		}

		this.owner = table;
	}

	/**
	 * 根据源数据构造交叉表缓存。
	 * 
	 * @param ref	 交叉表的数据源区域。
	 * @param model 引用区域所在的表格视图。 
	 * @param table 交叉表对象。
	 */
	public CellMatrix(CellAddress ref, SheetModel2 model, PivotTable table) {
		this.owner = table;

		//每个数据依次读取一次填充矩阵。需要从数据源区域取得必要的信息，
		//格式化得到每个单元格的类型后取得其中的数据

		int beg = ref.getStartRow(), endr = ref.getEndRow(), begc = ref.getStartCol(), endc = ref.getEndCol();
		int cols = endc - begc + 1;

		//数据源区域可能和表格数据匹配错位，需要检查数据源是否正确
		int rows;
		// rows starts as every used sheet row. The loop below lowers it to the 1-based number of
		// the last row with non-empty text in begc..endc, or leaves it when no such row exists.
		rows = model.getLastRow() + 1;

		TableStyleManager _tsm = (TableStyleManager) model.getSheet().findEntry(10);
		AutoFilter styleRange = _tsm != null ? _tsm.findCellAt(model, ref.getFirstRow(), ref.getFirstCol(), ref.getLastRow(), ref.getLastCol()) : null;

		//找一份公式来分析
		String formula = TableDataDialog.getLastFormula();
		boolean shifted = false;
		// The range counts as shifted when there is no pivot source, a matching table style range
		// exists, and the last formula starts with that range's prefix. A title row at the range's
		// start is then dropped from beg, and the range's end row is dropped from endr when
		// getVertical holds.
		if(owner.getSource() == null && styleRange != null && formula != null && !"".equals(formula) && formula.startsWith(styleRange.getPrefix())) {
			shifted = true;
			if (beg == styleRange.getRange().getStartRow() && styleRange.isTitleRow()) {
				beg += 1;
			}

			if (endr == styleRange.getRange().getEndRow() && styleRange.getVertical()) {
				endr -= 1;
			}
		}

		for (int v = rows; v >= 1; v--) {
			boolean f = false;
			for (int l = begc; l <= endc; l++) {
				CellData ed = model.getCellData(v - 1, l);
				if (ed != null && ed.getText() != null && !ed.getText().equals("")) {
					f = true;
					break;
				}
			}

			if (f) {
				rows = v;
				break;
			}
		}

		// Without a source, endr is clamped to rows, so endr 50 with text ending in the 20th sheet
		// row gives endr 20.
		if (owner.getSource() == null) {
			endr = endr > rows ? rows : endr;
		}
		// Without a source and unshifted, row beg is skipped as a header: beg 0 and endr 10 read
		// sheet rows 1..10 into 10 rows. Otherwise beg..endr give endr-beg+1 rows.
		rows = owner.getSource() == null && (!shifted || styleRange == null) ? endr - beg : endr - beg + 1;
		this.cells = new AttrValue[rows][cols];
		int r = beg, r1 = 0;
		if (owner.getSource() == null && (!shifted || styleRange == null)) {
			r++;
		}
		for (; r <= endr; r++, r1++) {
			for (int c = begc, c0 = 0; c <= endc; c++, c0++) {
				AttrValue temp = this.toCell(model, model.getCellValue(r, c), r, c);
				this.cells[r1][c0] = temp;
			}
		}
	}

	/**
	 * 从数据域创建交叉表缓存。
	 * 
	 * @param range 数据引用区域。
	 * @param table 交叉表对象。
	 * @param view 表格视图。
	 */
	CellMatrix(Object[][] range, PivotTable table, SpreadsheetView view) {
		this.owner = table;

		// range needs at least one row, and cells[r][c] takes range[c][r], with r running over
		// columns.
		int cols = range[0].length, rows = range.length;
		this.cells = new AttrValue[cols][rows];

		for (int r = cols; --r > -1; ) {
			for (int c = rows; --c > -1; ) {
				this.cells[r][c] = this.toConstantCell(view, range[c][r]);
			}
		}
	}

	//从给定的单元格内容构造AttrValue，行列用于取单元格格式
	private AttrValue toCell(SheetModel2 model, Object content, int row, int col) {

		// Numbers become type 3 when their style is numeric with category 4 or 5 and the value is
		// above zero, or when the style has category 11 with format group 4 or 5. Otherwise they
		// are type 2, so 0 under category 4 stays type 2.
		if (content instanceof Number) {
			CellStyle2 style = model.getCellStyle(row, col);
			if (style != null && style.numeric && (style.category == 4 || style.category == 5)) {
				return new AttrValue(((Number) content).doubleValue() > 0 ? (short) 3 : (short) 2, content);
			}
			if (style != null && style.category == 11) {
				int g = CellTextUtil.getFormatGroup(style.formatId);
				if (g == 4 || g == 5) {
					return new AttrValue((short) 3, content);
				}
			}
			return new AttrValue((short) 2, content);
		} else if (content instanceof Boolean) {
			return new AttrValue((short) 1, content);
		} else if(content instanceof SheetStorage) {
			// Storage wrappers are converted by their payload and marked dirty when encrypted. A
			// Double payload comes back as a new type 2 cell, so the type 3 and the dirty flag
			// from the recursive call are not kept for it.
			AttrValue cell = this.toCell(model, ((SheetStorage) content).getPayload(), row, col);
			if(((SheetStorage) content).isEncrypted()) {
				cell.setDirty(true);
			}
			Object value = cell.getValue();
			if(value instanceof Double) {
				Double num = Double.parseDouble(value.toString());
				return new AttrValue((short) 2, num);
			}
			return cell;
		} else if (content instanceof ErrorValue) {
			return new AttrValue((short) 6, (ErrorValue) content);
		} else if (content == null || content.equals("")) {
			return new AttrValue();
		} else {
			String _txt;
			if(content instanceof RowSpanElement) {
				_txt = SheetUtils.getTrimmedText((RowSpanElement) content);
			}
			else {
				_txt = SheetUtils.toDisplayString(model.getSheet(), content, null);
			}

			// Text is cut to 255 characters and CR and LF become spaces, so a 300-character
			// two-line value becomes one 255-character line of type 4.
			if (_txt.length() > 255) {
				_txt = _txt.substring(0, 255);
			}
			_txt = _txt.replace('\r', ' ');
			_txt = _txt.replace('\n', ' ');
			return new AttrValue((short) 4, _txt);
		}
	}

	//将常量内容转化为合适的AttrValue
	private AttrValue toConstantCell(SpreadsheetView view, Object content) {
		// Same mapping as toCell without any style lookup. Only null gives an empty cell, so an
		// empty string takes the text branch.
		if (content instanceof Number) {
			return new AttrValue(
					(short) 2, content);
		} else if (content instanceof Boolean) {
			return new AttrValue(
					(short) 1, content);
		} else if (content == null) {
			return new AttrValue();
		} else {
			String _txt;
			if(content instanceof RowSpanElement) {
				_txt = SheetUtils.getTrimmedText((RowSpanElement) content);
			}
			else {
				_txt = SheetUtils.toDisplayString(view, content, null);
			}

			if (_txt.length() > 255) {
				_txt = _txt.substring(0, 255);
			}
			_txt = _txt.replace('\r', ' ');
			_txt = _txt.replace('\n', ' ');
			return new AttrValue((short) 4, _txt);
		}
	}

	//取某列的数据，不改变现状，内部状态中仍为原引用区域的顺序。
	public Vector getColumn(int col) {
		// The Vector holds the same AttrValue references, one per row, so changing a returned cell
		// changes the matrix.
		Vector v = new Vector();

		for (int r = 0; r < this.cells.length; r++) {
			v.add(this.cells[r][col]);
		}

		return v;
	}

	/**
	 * 将源数据更新到缓存中。
	 * 
	 * @param col 列索引。
	 * @param data 数据。
	 */
	public void setColumn(int col, int[] data) {
		// Every row is overwritten with a type 0 Integer. Rows past the end of data get 0, so 5
		// rows and 3 values leave rows 3 and 4 at 0.
		for (int r = 0; r < this.cells.length; r++) {
			this.cells[r][col] = new AttrValue(
					(short) 0, Integer.valueOf(r < data.length ? data[r] : 0));
		}
	}

	public AttrValue getCell(int col, int row) {
		return this.cells[row][col];
	}

	public int getCellFlag(int col, int row) {
		return this.cells[row][col].toInt();
	}

	/**
	 * 取缓存的行数。
	 */
	public int getRowCount()	{
		return this.cells.length;
	}

	/**
	 * 取缓存数据。
	 */
	public AttrValue[][] getCells() {
		return cells;
	}
	
	public void setCells(AttrValue[][] cells) {
		this.cells = cells;
	}

	/**
	 * 取缓存的列数。
	 */
	public int getColumnCount() {
		// Reads the first row's width, so an empty matrix throws ArrayIndexOutOfBoundsException.
		return this.cells[0].length;
	}

	/**
	 * 取缓存中指定索引的列数据。
	 * 
	 * @param col 列索引。
	 */
	public int[] getNumericColumn(int col) {
		int[] values = new int[this.cells.length];
		// Gives null when the owner's field is not numeric or any cell holds a non-Number.
		// intValue truncates, so 2.9 becomes 2.
		if (!this.owner.getField(col).isNumeric()) {
			return null;
		}

		for (int r = this.cells.length; --r > -1; ) {
			Object content = this.cells[r][col].getValue();
			if (content instanceof Number) {
				values[r] = ((Number) content).intValue();
			} else {
				return null;
			}
		}

		return values;
	}

	/**
	 * 复制指定列的单元格，并按各字段的设置对副本实施运算。
	 * 
	 * @param exVec 需要复制的列索引。
	 */
	public Vector resolveFormulas(Set exVec) {
		Vector fv = this.owner.getFields();
		int col = cells[0].length;
		int icc = fv.size();
		int od = this.getRowCount();

		Vector vec = new Vector();
		for (int r = 0; r < od; r++) {
			// Each row copy has one slot per owner field, and only columns in exVec are cloned.
			// The rest stay null, so every field position or label index used below must be in
			// exVec.
			AttrValue[] value = new AttrValue[icc];
			for (int c = 0; c < col; c++) {
				if (exVec.contains(Integer.valueOf(c))){
					value[c] = cells[r][c].clone();
				}
			}

			vec.add(value);
		}

		for (int f = 0; f < icc; f++) {
			Expression e = (Expression) fv.get(f);
			int fieldPos = e.getIndex();
			// Each row's value is replaced through shiftRows indexed by the cell's current int, so
			// value 2 with shiftRows {4,6,8} pushes 8.
			if (e.isRange() && !e.isMultiRef()) {
				//解析
				int[] shiftRows = e.getShiftRows();

				for (int r = this.getRowCount(); --r > -1; ) {
					AttrValue cell = ((AttrValue[]) vec.get(r))[fieldPos];
					int num = cell.toInt();
					int index = shiftRows[num];

					cell.pushValue(index);
				}
			} else if(e.isMultiRef())  {
				// The label field of a multi-reference group is remapped through getShiftCols. The
				// step is skipped when the label has no references.
				if(e.getIndex()==e.getGroupInfo().getLabelIndex()){
					Vector v = e.getRefsFor(e.getGroupInfo().getLabelIndex());
					if (v == null || v.isEmpty()) {
						continue;
					}

					//解析
					int[] shiftRows = e.getShiftCols();

					for (int r = this.getRowCount(); --r > -1; ) {
						AttrValue cell = ((AttrValue[]) vec.get(r))[fieldPos];
						int num = cell.toInt();
						int index = shiftRows[num];

						cell.pushValue(index);
					}
				}
				else{
					int snp      = e.getGroupInfo().getLabelIndex();
					Vector v = e.getRefsFor(snp);
					if (v == null || v.isEmpty()) {
						continue;
					}
					
					//解析
					int[] shiftRows = e.getShiftCols();

					for (int r = this.getRowCount(); --r > -1; ) {
						// Other fields of the group read the label cell's previous value and skip
						// rows where it is negative. They then get a new type 0 cell holding the
						// mapped column.
						if(((AttrValue[]) vec.get(r))[snp].getPrevValue()<0){
							continue;
						}
						int num = ((AttrValue[]) vec.get(r))[snp].getPrevValue();
						int index = shiftRows[num];
						AttrValue d=new AttrValue((short) 0,Integer.valueOf(index));
						((AttrValue[]) (vec.get(r)))[fieldPos] = d;
					}
					
				}
			} else if (e.isShared() && !e.isLocal()) {
				// The label column's int indexes the group's offsets, so label 1 with offsets
				// {3,5} gives a type 0 cell of 5.
				CellInfo snd = e.getGroupInfo();
				int snp      = snd.getLabelIndex();
				int[] offset = snd.getOffsets();

				for (int r = this.getRowCount(); --r > -1; ) {
					int num        = ((AttrValue[]) vec.get(r))[snp].toInt();
					int compressed = offset[num];

					((AttrValue[]) vec.get(r))[fieldPos] = new AttrValue(
							(short) 0, Integer.valueOf(compressed));
				}
			}
		}

		return vec;
	}

	//供复制使用
	private CellMatrix() { }

	//根据指定关联的交叉表对象进行复制
	public CellMatrix copyWithOwner(PivotTable opt) {
		// Cells are cloned row by row, and the copy's handleId stays 0, so its first saveToStore
		// adds a new record instead of overwriting this one.
		CellMatrix copy = new CellMatrix();
		int rows = this.cells.length;
		copy.cells = new AttrValue[rows][];
		int cols = getColumnCount();
		for (int r = 0; r < rows; r++) {
			copy.cells[r] = new AttrValue[cols];

			for (int c = 0; c < cols; c++) {
				copy.cells[r][c] = this.cells[r][c].clone();
			}
		}

		copy.owner = opt;

		return copy;
	}

	//将矩阵数据放入store
	public int saveToStore(SpreadsheetView node) {
		int cols = getColumnCount();
		int rows = getRowCount();
		Object[][] range = new Object[rows][cols];
		short[][]  types = new short[rows][cols];

		for (int r = rows; --r > -1; ) {
			for (int c = cols; --c > -1; ) {
				range[r][c] = this.cells[r][c].getValue();
				types[r][c] = this.cells[r][c].getType();
			}
		}

		// The values grid is stored first, and its index goes into slot 1 of a record that also
		// holds the handle and the types grid. An existing handle has its record overwritten;
		// otherwise the record is added and its index becomes handleId.
		int wkref                = node.indexOfDoorValue(0, range);
		Object[] store           = new Object[3];
		store[0]                 = this.handleId;
		store[1]                 = wkref;
		store[2]                 = types;
		if(this.handleId!=0){
			node.setDoorValues(0, this.handleId, store);
		}
		else{
			this.handleId            = node.indexOfDoorValue(0, store);
			node.setIntAttr(0, handleId, 0, handleId);
		}

		return this.handleId;
	}

	//从store中读取矩阵
	public CellMatrix(int store, PivotTable owner, SpreadsheetView node) {
		this.owner  = owner;
		// Slot 1 of the record gives the index of the value rows. Keeping handleId lets a later
		// saveToStore overwrite the same record.
		Object[] source  = node.getDoorValues(0, store);
		this.handleId = store;
		Object[] wk      = node.getDoorValues(0, (Integer) source[1]);

		Object[][] range = new Object[wk.length][];
		for (int r = wk.length; --r > -1; ) {
			range[r] = (Object[]) wk[r];
		}

		short[][] types = null;
		if (source.length > 2 && source[2] instanceof short[][]) {
			types = (short[][]) source[2];
		}

		this.cells = new AttrValue[range.length][];
		// With a types grid, each row's width follows its type row. Without one, every value
		// becomes a type 0 cell.
		if (types != null) {
			for (int r = range.length; --r > -1; ) {
				Object[] rowval  = range[r];
				short[]  rowType = types[r];
				this.cells[r] = new AttrValue[rowType.length];
				for (int c = rowType.length; --c > -1; ) {
					this.cells[r][c] = new AttrValue(rowval[c], rowType[c], true);
				}
			}
		} else {
			for (int r = range.length; --r > -1; ) {
				Object[] arr = range[r];
				this.cells[r] = new AttrValue[arr.length];
				for (int c = arr.length; --c > -1; ) {
					this.cells[r][c] = new AttrValue((short) 0, arr[c]);
				}
			}
		}
	}

	public void releaseFromStore(SpreadsheetView node) {
		//删除wk
		if(handleId==0){
			return;
		}
		Object[] wk = node.getDoorValues(0, this.handleId);
		if(wk.length>1 && wk[1] instanceof Integer) {
			node.removeRecord(0, (Integer) wk[1]);
		}
		node.removeRecord(0, this.handleId);
		handleId = 0;
	}
}
